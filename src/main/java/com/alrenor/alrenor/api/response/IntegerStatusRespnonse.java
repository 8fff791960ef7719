/*
 * The meaning of the integer depends on the endpoint. For forgotPassword, 0, 1 and 2 are the three
 * outcomes.
 */
package com.alrenor.alrenor.api.response;

public class IntegerStatusRespnonse {

    private int status;

    public int getStatus() {
        return status;
    }
}
