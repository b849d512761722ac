package com.garrilin.streannott.model.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV show as the details screen shows it: its texts in one language and its seasons. price is
 * in cents, like the other content prices; 0 means free. rating is the IMDb rating as text ("0"
 * when there is none).
 */
public class Show {

    private String id;
    private String title;
    private String description;
    private String image;
    private String rating;
    private String contentRating;
    private long price;
    private List<Season> seasons;

    public Show() {
    }

    /**
     * Built from the server's ShowDTO, as Season is from SeasonDTO: the texts of the selected
     * language (else the first), and the seasons in their order.
     */
    public Show(ShowDTO dto) {
        this.id = dto.getId();
        this.image = dto.getImage();
        this.rating = dto.getImdbRating();
        this.contentRating = dto.getContentRating();
        this.price = dto.getPrice();
        if (dto.getShowInfos() != null) {
            for (VideoOnDemandInfoDTO info : dto.getShowInfos()) {
                if (title == null || (info.getLanguageCode() != null
                        && info.getLanguageCode().equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage()))) {
                    this.title = info.getTitle();
                    this.description = info.getDescription();
                }
            }
        }
        this.seasons = new ArrayList<>();
        if (dto.getSeasons() != null) {
            for (SeasonDTO season : dto.getSeasons()) {
                seasons.add(new Season(season));
            }
        }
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }
}
