package com.garrilin.streannott.model.user;

/**
 * A selfie ad video the user made: its video address and preview image.
 */
public class SelfieAdDTO {

    private String id;
    private String url;
    private String image;

    public SelfieAdDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
