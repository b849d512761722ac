package com.garrilin.streannott.background.retrofit;

/**
 * Error body the server sends with a failed request: an application error code (for example 622
 * when the user or e-mail already exists) and a message.
 */
public class CustomError {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CustomError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
