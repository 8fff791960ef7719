/*
 * Every field is boxed, so it starts as null. Gson skips null fields by default, so each call
 * sends only the fields that were set, and the server keeps the rest. For example, calling only
 * setName sends just the name.
 */
package com.alrenor.alrenor.api.request;

/**
 * A field left null is not sent, and the server keeps its value.
 */
public class UpdateUserRequest {

    /**
     * If the new email belongs to another account, updateUser answers with status 1.
     */
    private String name;
    private String email;
    /**
     * A Boolean rather than a boolean: a primitive would always be sent, and an unset flag would
     * go out as false.
     */
    private Boolean notifyEmail;
    private Boolean notifyPush;
    private Boolean notifySounds;
    private Boolean appearInSearch;
    private Boolean allowAnonymousMessages;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns null when the flag was not set, so unboxing it without a check throws a
     * NullPointerException.
     */
    public Boolean isNotifyEmail() {
        return notifyEmail;
    }

    public void setNotifyEmail(Boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public Boolean isNotifyPush() {
        return notifyPush;
    }

    public void setNotifyPush(Boolean notifyPush) {
        this.notifyPush = notifyPush;
    }

    public Boolean isNotifySounds() {
        return notifySounds;
    }

    public void setNotifySounds(Boolean notifySounds) {
        this.notifySounds = notifySounds;
    }

    public Boolean isAppearInSearch() {
        return appearInSearch;
    }

    public void setAppearInSearch(Boolean appearInSearch) {
        this.appearInSearch = appearInSearch;
    }

    public Boolean isAllowAnonymousMessages() {
        return allowAnonymousMessages;
    }

    public void setAllowAnonymousMessages(Boolean allowAnonymousMessages) {
        this.allowAnonymousMessages = allowAnonymousMessages;
    }
}
