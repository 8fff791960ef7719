package com.alrenor.alrenor.api.message;

/**
 * Answer to sending a message: status 0 or 1 sent, 2 not allowed, 3 error, 4 too soon, with the
 * seconds left to wait.
 */
public class MessageResponse {

    private int status;
    private int timeOutExpiresInSeconds;

    public int getStatus() {
        return status;
    }

    public int getTimeOutExpiresInSeconds() {
        return timeOutExpiresInSeconds;
    }
}
