/*
 * Body for sending a message. Gson writes both public fields as they are.
 */
package com.alrenor.alrenor.api.request;

public class MessageRequest {

    public String text;
    public int recipientId;
}
