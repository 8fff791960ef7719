package com.alrenor.alrenor.api.request;

public class RegistrationRequest {

    public String email;
    /**
     * The username, which is also the profile link's subdomain.
     */
    public String subdomain;
    public String password;
    public String name;
    /**
     * E-mail notifications.
     */
    public boolean notifications;
}
