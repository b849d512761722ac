package com.garrilin.streannott.model.content;

/**
 * Answer of following or unfollowing an inside-live user. Only its arrival is used.
 */
public class FollowUser {

    public FollowUser() {
    }
}
