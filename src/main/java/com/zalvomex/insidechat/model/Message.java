package com.zalvomex.insidechat.model;

/**
 * A stored message as the chat server returns it in its history. Turned into an SNSMessage for
 * display.
 */
public class Message {

    private String id;
    private String message;
    private long date;
    private String fromId;
    private String fromName;
    private String fromImage;
    private String chatId;
    private String channelId;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromImage() {
        return fromImage;
    }

    public String getChatId() {
        return chatId;
    }

    public String getChannelId() {
        return channelId;
    }
}
