/*
 * The signed-in user's profile, filled by Gson from the profile endpoint. It is read-only: a
 * change goes out as an UpdateUserRequest, and the profile is then loaded again.
 */
package com.alrenor.alrenor.api.user;

/**
 * The signed-in user's own profile and settings. Not a User, so posting it never reaches the
 * subscribers of another user's profile.
 */
public class CurrentUser {

    private String name;
    private String email;
    private String subdomain;
    private String photoURL;
    private int messageCount;
    /**
     * These flags are primitives, so a field missing from the JSON reads as false, while the
     * request fields of the same names are Booleans.
     */
    private boolean notifyEmail;
    private boolean notifyPush;
    private boolean notifySounds;
    private boolean appearInSearch;
    private boolean allowAnonymousMessages;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isNotifyEmail() {
        return notifyEmail;
    }

    public boolean isNotifyPush() {
        return notifyPush;
    }

    public boolean isNotifySounds() {
        return notifySounds;
    }

    public boolean isAppearInSearch() {
        return appearInSearch;
    }

    public boolean isAllowAnonymousMessages() {
        return allowAnonymousMessages;
    }
}
