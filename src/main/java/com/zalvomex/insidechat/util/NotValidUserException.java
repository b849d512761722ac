package com.zalvomex.insidechat.util;

/**
 * Thrown by InsideChatView when it is given a user without id or username.
 */
public class NotValidUserException extends RuntimeException {

    public NotValidUserException(String message) {
        super(message);
    }
}
