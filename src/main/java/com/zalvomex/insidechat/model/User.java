package com.zalvomex.insidechat.model;

/**
 * A chat participant. Two users are equal when their ids are equal.
 */
public class User {

    private String id;
    private String username;
    private String image;
    private String chatId;
    // Local state only: set from the active-users list, never sent to the server.
    private transient boolean active;

    public User() {
    }

    public User(ActiveUser activeUser) {
        this.id = activeUser.getId();
        this.username = activeUser.getUsername();
        this.image = activeUser.getImage();
        this.active = true;
    }

    /**
     * The sender of the message, with the chat the message belongs to.
     */
    public User(SNSMessage message) {
        this.id = message.getFromId();
        this.username = message.getFromName();
        this.image = message.getFromImage();
        this.chatId = message.getChatId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        return id != null ? id.equals(user.id) : user.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
