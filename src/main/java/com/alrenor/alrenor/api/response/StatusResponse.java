/*
 * Whether true means success or "taken" depends on the endpoint that answers.
 */
package com.alrenor.alrenor.api.response;

public class StatusResponse {

    public boolean status;
}
