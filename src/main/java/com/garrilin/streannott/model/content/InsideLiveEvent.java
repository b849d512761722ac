package com.garrilin.streannott.model.content;

/**
 * An inside-live streaming session. id is the streaming id.
 */
public class InsideLiveEvent {

    private String id;

    public InsideLiveEvent() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
