package com.alrenor.alrenor.api.user;

/**
 * Sets a new password with the code that was mailed to the address.
 */
public class RestPasswordBody {

    private String email;
    private String password;
    private String code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
