package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A TV show as the server sends it. Serializable because it travels as the Intent extra
 * "intentVod" and sits inside FeaturedContentDTO.
 */
public class ShowDTO implements Serializable {

    private String id;

    public ShowDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
