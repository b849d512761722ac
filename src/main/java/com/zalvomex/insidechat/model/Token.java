package com.zalvomex.insidechat.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token reply of the auth endpoint. Stored as JSON by AuthTask.
 */
public class Token {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
