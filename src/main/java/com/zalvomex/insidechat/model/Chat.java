package com.zalvomex.insidechat.model;

import java.util.List;

/**
 * A conversation on the chat server and the users taking part in it.
 */
public class Chat {

    private String id;
    private List<User> users;

    public String getId() {
        return id;
    }

    public List<User> getUsers() {
        return users;
    }
}
