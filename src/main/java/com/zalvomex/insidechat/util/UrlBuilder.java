package com.zalvomex.insidechat.util;

import android.text.TextUtils;

import com.garrilin.streannott.util.UrlHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds chat server URLs piece by piece, e.g. icbase().v1().chats().startParam().param("userId", id).
 * Without a base and startParam it builds a form body ("a=1&b=2"). Values are URL-encoded.
 * <p>
 * The chat server and its auth server are settings: until set, both use the app's server base URL
 * (UrlHandler.getBaseUrl()); an unset auth base follows the chat base.
 */
public class UrlBuilder {

    private static String icBaseUrl;
    private static String authBaseUrl;

    private final StringBuilder sb = new StringBuilder();

    public static String getIcBaseUrl() {
        if (!TextUtils.isEmpty(icBaseUrl))
            return icBaseUrl;
        return UrlHandler.getBaseUrl();
    }

    public static void setIcBaseUrl(String icBaseUrl) {
        UrlBuilder.icBaseUrl = icBaseUrl.endsWith("/") ? icBaseUrl : icBaseUrl + "/";
    }

    public static String getAuthBaseUrl() {
        if (!TextUtils.isEmpty(authBaseUrl))
            return authBaseUrl;
        return getIcBaseUrl();
    }

    public static void setAuthBaseUrl(String authBaseUrl) {
        UrlBuilder.authBaseUrl = authBaseUrl.endsWith("/") ? authBaseUrl : authBaseUrl + "/";
    }

    public UrlBuilder icbase() {
        sb.append(getIcBaseUrl());
        return this;
    }

    public UrlBuilder baseAuth() {
        sb.append(getAuthBaseUrl());
        return this;
    }

    public UrlBuilder v1() {
        sb.append("v1/");
        return this;
    }

    public UrlBuilder topics() {
        sb.append("topics");
        return this;
    }

    public UrlBuilder chats() {
        sb.append("chats");
        return this;
    }

    public UrlBuilder messages() {
        sb.append("messages");
        return this;
    }

    public UrlBuilder users() {
        sb.append("users");
        return this;
    }

    public UrlBuilder active() {
        sb.append("/active");
        return this;
    }

    public UrlBuilder token() {
        sb.append("token");
        return this;
    }

    public UrlBuilder startParam() {
        sb.append("?");
        return this;
    }

    public UrlBuilder and() {
        sb.append("&");
        return this;
    }

    /**
     * Appends key=value; a null value is sent empty.
     */
    public UrlBuilder param(String key, String value) {
        sb.append(key).append("=").append(encode(value));
        return this;
    }

    public String build() {
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
