package com.garrilin.streannott.model.reseller;

/**
 * A YouTube entry of the reseller. type is "playlist" or "singleVideo"; youtubeId is the
 * playlist or video id on YouTube.
 */
public class YoutubeVideos {

    private String id;
    private String type;
    private String youtubeId;
    private String name;
    private String image;

    public YoutubeVideos() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
