package com.alrenor.alrenor.api.user;

/**
 * Another user's public profile, as shown in search and on the send-message screen.
 */
public class User {

    private int userID;
    private String name;
    private String subdomain;
    private String photoURL;
    private boolean verified;

    public int getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public boolean isVerified() {
        return verified;
    }
}
