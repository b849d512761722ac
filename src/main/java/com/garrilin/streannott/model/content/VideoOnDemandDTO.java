/*
 * Carries one video as a flat, mutable wire object, with an empty constructor and a getter and
 * setter for each field, so it can be filled field by field. The texts for each language sit in
 * videoOnDemandInfos, and the other fields hold facts that do not depend on language. Because the
 * class is Serializable, any field type added here must itself be Serializable, or serialization
 * throws NotSerializableException.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A video (movie, news item or episode) as the server sends it, with its texts in every language
 * and every category it belongs to. VideoOnDemand is its one-language form. Serializable because it
 * travels as the Intent extra "intentVod" and sits inside FeaturedContentDTO.
 */
public class VideoOnDemandDTO implements Serializable {

    private String id;
    /**
     * duration and year are primitive ints, so a value the server leaves out reads 0 rather than
     * null.
     */
    private int duration;
    private int year;
    /**
     * Like ShowDTO's price, this is in cents, so 499 stands for 4.99.
     */
    private long price;
    private String image;
    private String posterImage;
    private String contentRating;
    /**
     * The rating is kept as text, not a number, so it has to be parsed before any numeric
     * comparison or sorting.
     */
    private String imdbRating;
    /**
     * The four profile fields are independent strings; any of them may be null, and nothing here
     * checks that one holds a usable link.
     */
    private String facebookProfile;
    private String twitterProfile;
    private String instagramProfile;
    private String whatsappProfile;
    /**
     * availableAsPackagePlan is a primitive boolean, so a missing value reads false.
     */
    private boolean availableAsPackagePlan;
    private long createdDate;
    /**
     * order is a primitive int, so a video without one reads 0 and sorts together with any others
     * that also read 0.
     */
    private int order;
    private List<NameDTO> names;
    /**
     * hasTrailer is a Boolean object, unlike availableAsPackagePlan, so it has three states. Null
     * means nothing was sent, and unboxing it straight into a boolean then throws a
     * NullPointerException.
     */
    private Boolean hasTrailer;
    /**
     * Either list may be null when absent. Show's constructor shows the pattern for the
     * per-language list: check for null, match languageCode against the selected language ignoring
     * case, and otherwise keep the first entry.
     */
    private List<VideoOnDemandInfoDTO> videoOnDemandInfos;
    private List<CategoryDTO> categories;

    public VideoOnDemandDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public void setAvailableAsPackagePlan(boolean availableAsPackagePlan) {
        this.availableAsPackagePlan = availableAsPackagePlan;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<NameDTO> getNames() {
        return names;
    }

    public void setNames(List<NameDTO> names) {
        this.names = names;
    }

    public Boolean getHasTrailer() {
        return hasTrailer;
    }

    public void setHasTrailer(Boolean hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    public List<VideoOnDemandInfoDTO> getVideoOnDemandInfos() {
        return videoOnDemandInfos;
    }

    public void setVideoOnDemandInfos(List<VideoOnDemandInfoDTO> videoOnDemandInfos) {
        this.videoOnDemandInfos = videoOnDemandInfos;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }
}
