/*
 * Mutable data holder for one chat message. History entries from the server become instances
 * through the Message constructor. AWSManager.publishToSNSTopic serializes an instance with Gson
 * and, once the call ends, hands the same object back through MessageCallback.delivered.
 * User(SNSMessage) reads the sender and chat id from it.
 */
package com.zalvomex.insidechat.model;

import java.util.List;

/**
 * A chat message as it travels through SNS/FCM (JSON) and as the adapters show it. A private
 * message has "to" set and usr_/dm_ entries in otherTopics; a channel comment has channelId and a
 * ch_ entry.
 */
public class SNSMessage {

    private String id;
    private String message;
    private long date;
    private String fromId;
    private String fromName;
    private String fromImage;
    private String chatId;
    private String channelId;
    private List<String> to;
    private List<String> otherTopics;
    private String resellerTopicArn;
    // Local state only: true from sending until the message comes back through the push channel.
    private transient boolean waitingDelivery;

    /**
     * No-argument constructor, used when an outgoing message is filled in through the setters;
     * Gson can also use it when parsing a message.
     */
    public SNSMessage() {
    }

    /**
     * Copies only the eight fields a history entry carries: to, otherTopics and resellerTopicArn
     * stay null and waitingDelivery stays false, so a loaded message starts as not pending.
     */
    public SNSMessage(Message message) {
        this.id = message.getId();
        this.message = message.getMessage();
        this.date = message.getDate();
        this.fromId = message.getFromId();
        this.fromName = message.getFromName();
        this.fromImage = message.getFromImage();
        this.chatId = message.getChatId();
        this.channelId = message.getChannelId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<String> getTo() {
        return to;
    }

    /**
     * Stores the caller's list itself, so later changes to that list also show in this message and
     * in its next serialization.
     */
    public void setTo(List<String> to) {
        this.to = to;
    }

    public List<String> getOtherTopics() {
        return otherTopics;
    }

    public void setOtherTopics(List<String> otherTopics) {
        this.otherTopics = otherTopics;
    }

    public String getResellerTopicArn() {
        return resellerTopicArn;
    }

    public void setResellerTopicArn(String resellerTopicArn) {
        this.resellerTopicArn = resellerTopicArn;
    }

    public boolean isWaitingDelivery() {
        return waitingDelivery;
    }

    /**
     * Because the field is transient, a default Gson neither writes it into the published JSON nor
     * reads it back, so a parsed message keeps false.
     */
    public void setWaitingDelivery(boolean waitingDelivery) {
        this.waitingDelivery = waitingDelivery;
    }
}
