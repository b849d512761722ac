package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A banner of the featured content. clickAction says what a tap does ("web" opens clickUrl,
 * "inside_game", "call_number"). Serializable because FeaturedContentDTO holds one.
 */
public class BannerDTO implements Serializable {

    private String id;
    private String clickAction;
    private String clickUrl;

    public BannerDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
