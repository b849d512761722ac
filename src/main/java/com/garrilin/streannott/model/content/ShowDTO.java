package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A TV show as the server sends it. Serializable because it travels as the Intent extra
 * "intentVod" and sits inside FeaturedContentDTO. price is in cents, like the VOD prices; its
 * texts come per language in showInfos, its categories name the show categories it is filed in.
 */
public class ShowDTO implements Serializable {

    private String id;
    private long price;
    private String image;
    private String imdbRating;
    private String contentRating;
    private List<VideoOnDemandInfoDTO> showInfos;
    private List<SeasonDTO> seasons;
    private List<CategoryDTO> categories;

    public ShowDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public String getContentRating() {
        return contentRating;
    }

    public List<VideoOnDemandInfoDTO> getShowInfos() {
        return showInfos;
    }

    public List<SeasonDTO> getSeasons() {
        return seasons;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }
}
