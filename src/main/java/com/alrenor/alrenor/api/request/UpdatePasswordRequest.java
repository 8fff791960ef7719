/*
 * Body for a password change. It has setters only, and Gson reads both private fields when it
 * sends the request.
 */
package com.alrenor.alrenor.api.request;

public class UpdatePasswordRequest {

    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
