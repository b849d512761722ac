/*
 * Holds one inbox message as the server sends it, with its texts, tap target and code, read status
 * and send time, plus a toString that prints every field.
 */
package com.garrilin.streannott.model.user;

/**
 * A message of the user's inbox. status is "unread" until read; code says what a tap opens
 * ("11", "16", "17"), with url as its target. sentDate is in ms.
 */
public class NotificationDTO {

    private String id;
    private String title;
    private String message;
    private String url;
    private String code;
    /**
     * A String rather than an enum, so any status the server sends is kept as it is; compare it
     * with equals.
     */
    private String status;
    /**
     * Stays 0 when the JSON has no sentDate.
     */
    private long sentDate;

    public NotificationDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    @Override
    public String toString() {
        // Strings are shown in single quotes and sentDate bare; a null field prints as the word
        // null, so an unset url gives url='null'.
        return "NotificationDTO{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", code='" + code + '\'' +
                ", status='" + status + '\'' +
                ", sentDate=" + sentDate +
                '}';
    }
}
