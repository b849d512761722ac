package com.zalvomex.insidechat.model;

/**
 * A user who is online right now, as listed by ActiveUserTask.
 */
public class ActiveUser {

    private String id;
    private String username;
    private String image;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }
}
