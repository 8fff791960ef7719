/*
 * The token endpoint's answer. Join tokenType, a space and accessToken to get the value setToken
 * expects, for example "Bearer abc".
 */
package com.alrenor.alrenor.api.user;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer. expiresIn is in seconds.
 */
public class UserSession {

    /**
     * The JSON uses snake_case names, and these annotations map them onto the camelCase fields.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * An Integer, so it is null when the answer leaves out the lifetime. Unboxing it without a
     * check throws.
     */
    @SerializedName("expires_in")
    private Integer expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
