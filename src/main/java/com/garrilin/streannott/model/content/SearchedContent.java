package com.garrilin.streannott.model.content;

/**
 * One hit of the content search. type is "channel", "radio", "vod", "news", "show" or "youtube";
 * id is the content id (the YouTube video id for "youtube").
 */
public class SearchedContent {

    private String id;
    private String type;
    private String name;
    private String image;

    public SearchedContent() {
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

    @Override
    public String toString() {
        return "SearchedContent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
