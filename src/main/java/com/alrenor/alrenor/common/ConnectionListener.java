/*
 * Callback contract with one method, run when a connection is gained.
 */
package com.alrenor.alrenor.common;

public interface ConnectionListener {
    void onConnnectionGained();
}
