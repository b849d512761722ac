package com.zalvomex.insidechat.model;

/**
 * Temporary AWS credentials handed out by the app's backend (services/user/sts). They sign the
 * SNS calls of the chat.
 */
public class AWSKey {

    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
