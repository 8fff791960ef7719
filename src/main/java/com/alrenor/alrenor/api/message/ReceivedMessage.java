/*
 * Gson fills the fields from the list response. favorited is the only one that can change later:
 * setFavorited updates this local copy and does not touch the server.
 */
package com.alrenor.alrenor.api.message;

import java.util.Date;

/**
 * One message of a list (received, favorited or sent).
 */
public class ReceivedMessage {

    private int messageID;
    private String text;
    private Date dateSent;
    private boolean favorited;

    public int getMessageID() {
        return messageID;
    }

    public String getText() {
        return text;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
