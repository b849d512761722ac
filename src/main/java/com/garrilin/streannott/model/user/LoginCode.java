package com.garrilin.streannott.model.user;

/**
 * A code to log in with on another device, and when it was made (ms).
 */
public class LoginCode {

    private String code;
    private long date;

    public LoginCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
