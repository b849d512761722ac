/*
 * Carries one radio station's data as a Serializable bean. It holds an id, four image strings, a
 * featured image with its size, a type and an external stream type, its categories and
 * per-language infos, a publishing point and four social profile strings. Every field starts null
 * under the no-arg constructor and is filled either by the setters or all at once by the
 * 17-argument constructor. No accessor checks, converts or copies anything: each getter returns
 * the stored reference, so a caller that changes a returned list changes this object's list.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.PublishingPointDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the CategoryDTO, RadioInfoDTO and
 * PublishingPointDTO objects it references are serializable too, or are null. With no
 * serialVersionUID declared, the runtime derives one from the class structure, so adding or
 * removing a field changes it.
 */
public class RadioDTO implements Serializable {

    private String id;
    private String imageLightBg;
    private String imageDarkBg;
    private String imagePlayer;
    private String image;
    /**
     * Both lists may be null, since no code here replaces a missing list with an empty one;
     * callers that iterate them need their own null check.
     */
    private List<CategoryDTO> categories;
    private List<RadioInfoDTO> radioInfos;
    private String type;
    /**
     * Like type, this is a free-form string, and no value passed to its setter is checked against
     * a fixed set.
     */
    private String externalStreamType;
    private String featuredImage;
    /**
     * Width and height are boxed Doubles with no default, so an unset size reads back as null, and
     * unboxing it into a double throws NullPointerException.
     */
    private Double featuredImageWidth;
    private Double featuredImageHeight;
    private PublishingPointDTO publishingPoint;
    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;

    /**
     * Declared explicitly because the constructor with arguments below would otherwise remove
     * Java's implicit no-arg constructor; it leaves every field null.
     */
    public RadioDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public void setImageLightBg(String imageLightBg) {
        this.imageLightBg = imageLightBg;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public void setImageDarkBg(String imageDarkBg) {
        this.imageDarkBg = imageDarkBg;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<RadioInfoDTO> getRadioInfos() {
        return radioInfos;
    }

    public void setRadioInfos(List<RadioInfoDTO> radioInfos) {
        this.radioInfos = radioInfos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public Double getFeaturedImageWidth() {
        return featuredImageWidth;
    }

    public void setFeaturedImageWidth(Double featuredImageWidth) {
        this.featuredImageWidth = featuredImageWidth;
    }

    public Double getFeaturedImageHeight() {
        return featuredImageHeight;
    }

    public void setFeaturedImageHeight(Double featuredImageHeight) {
        this.featuredImageHeight = featuredImageHeight;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public PublishingPointDTO getPublishingPoint() {
        return publishingPoint;
    }

    public void setPublishingPoint(PublishingPointDTO publishingPoint) {
        this.publishingPoint = publishingPoint;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    /**
     * Assigns each argument to the field of the same name, in field declaration order. Most
     * parameters are adjacent Strings, so swapping two of them, say imageLightBg and imageDarkBg,
     * still compiles and silently stores each value in the other's field.
     */
    public RadioDTO(String id, String imageLightBg, String imageDarkBg, String imagePlayer, String image, List<CategoryDTO> categories, List<RadioInfoDTO> radioInfos, String type, String externalStreamType, String featuredImage, Double featuredImageWidth, Double featuredImageHeight, PublishingPointDTO publishingPoint, String facebookProfile, String instagramProfile, String twitterProfile, String whatsappProfile) {
        this.id = id;
        this.imageLightBg = imageLightBg;
        this.imageDarkBg = imageDarkBg;
        this.imagePlayer = imagePlayer;
        this.image = image;
        this.categories = categories;
        this.radioInfos = radioInfos;
        this.type = type;
        this.externalStreamType = externalStreamType;
        this.featuredImage = featuredImage;
        this.featuredImageWidth = featuredImageWidth;
        this.featuredImageHeight = featuredImageHeight;
        this.publishingPoint = publishingPoint;
        this.facebookProfile = facebookProfile;
        this.instagramProfile = instagramProfile;
        this.twitterProfile = twitterProfile;
        this.whatsappProfile = whatsappProfile;
    }
}
