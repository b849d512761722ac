/*
 * Holds the channel data that Channel's converting constructor reads, with the same fields as
 * Channel except that channelInfo is a list of per-language entries rather than one. Channel
 * narrows that list to a single entry, so this class keeps every language. Besides the empty
 * constructor for filling by setters, one constructor builds a minimal DTO from a featured-content
 * item.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PublishingPointDTO;

import java.io.Serializable;
import java.util.List;

public class ChannelDTO implements Serializable {


    private String id;

    private String name;

    /**
     * Boxed, so it stays null when no position was supplied.
     */
    private Integer position;

    private String description;

    private String image;

    private String logoLightBg;

    private String logoDarkBg;

    private String type;

    /**
     * isAdult, isHD, hasEPG and hasSubtitles are Boolean objects that may be null; unboxing a null
     * one throws NullPointerException.
     */
    private Boolean isAdult;

    private Boolean isHD;

    private Boolean hasEPG;

    private Boolean hasSubtitles;

    /**
     * Primitive, so it defaults to false instead of null.
     */
    private boolean isExternalStream;

    private Integer subtitleType;

    private CategoryDTO category;

    private PublishingPointDTO publishingPoint;

    /**
     * Primitive and false by default, like isExternalStream.
     */
    private boolean isDualChannel;

    private String dualChannelId;

    private String facebookProfile;

    private String instagramProfile;

    private String twitterProfile;

    private String whatsappProfile;

    /**
     * May be null or empty, and an entry's language code may be null; Channel's constructor checks
     * the list for both null and empty before choosing one entry from it.
     */
    private List<ChannelInfo> channelInfo;

    public ChannelDTO() {
    }

    /**
     * Maps a featured item exactly as Channel's featured constructor does: one image for image and
     * both logos, type "channel", position from getOrder(); channelInfo and all other fields stay
     * at their defaults.
     */
    public ChannelDTO(FeaturedContentDTO featuredContentDTO) {
        this.id = featuredContentDTO.getId();
        this.image = featuredContentDTO.getImage();
        this.logoDarkBg = featuredContentDTO.getImage();
        this.logoLightBg = featuredContentDTO.getImage();
        this.name = featuredContentDTO.getName();
        this.type = "channel";
        this.position = featuredContentDTO.getOrder();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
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

    public String getLogoLightBg() {
        return logoLightBg;
    }

    public void setLogoLightBg(String logoLightBg) {
        this.logoLightBg = logoLightBg;
    }

    public String getLogoDarkBg() {
        return logoDarkBg;
    }

    public void setLogoDarkBg(String logoDarkBg) {
        this.logoDarkBg = logoDarkBg;
    }

    /**
     * getIsAdult/setIsAdult and getAdult/setAdult read and write the same isAdult field, as
     * getIsHD/setIsHD and getHD/setHD do for isHD, so a value set through either name is seen
     * through both.
     */
    public Boolean getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(Boolean adult) {
        isAdult = adult;
    }

    public Boolean getIsHD() {
        return isHD;
    }

    public void setIsHD(Boolean HD) {
        isHD = HD;
    }

    public Boolean getHasEPG() {
        return hasEPG;
    }

    public void setHasEPG(Boolean hasEPG) {
        this.hasEPG = hasEPG;
    }

    public Boolean getHasSubtitles() {
        return hasSubtitles;
    }

    public void setHasSubtitles(Boolean hasSubtitles) {
        this.hasSubtitles = hasSubtitles;
    }

    public Integer getSubtitleType() {
        return subtitleType;
    }

    public void setSubtitleType(Integer subtitleType) {
        this.subtitleType = subtitleType;
    }

    public Boolean getAdult() {
        return isAdult;
    }

    public void setAdult(Boolean adult) {
        isAdult = adult;
    }

    public Boolean getHD() {
        return isHD;
    }

    public void setHD(Boolean HD) {
        isHD = HD;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PublishingPointDTO getPublishingPoint() {
        return publishingPoint;
    }

    public void setPublishingPoint(PublishingPointDTO publishingPoint) {
        this.publishingPoint = publishingPoint;
    }

    /**
     * Returns the primitive flag, so it is never null.
     */
    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        isExternalStream = externalStream;
    }

    public boolean isDualChannel() {
        return isDualChannel;
    }

    public void setDualChannel(boolean dualChannel) {
        isDualChannel = dualChannel;
    }

    public String getDualChannelId() {
        return dualChannelId;
    }

    public void setDualChannelId(String dualChannelId) {
        this.dualChannelId = dualChannelId;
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

    /**
     * Concatenates the fields from id through dualChannelId; null values print as "null".
     */
    @Override
    public String toString() {
        return "ChannelDTO{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", position=" + position +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", logoLightBg='" + logoLightBg + '\'' +
                ", logoDarkBg='" + logoDarkBg + '\'' +
                ", type='" + type + '\'' +
                ", isAdult=" + isAdult +
                ", isHD=" + isHD +
                ", hasEPG=" + hasEPG +
                ", hasSubtitles=" + hasSubtitles +
                ", isExternalStream=" + isExternalStream +
                ", subtitleType=" + subtitleType +
                ", category=" + category +
                ", publishingPoint=" + publishingPoint +
                ", isDualChannel=" + isDualChannel +
                ", dualChannelId='" + dualChannelId + '\'' +
                '}';
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this DTO and any
     * Channel built from it afterward.
     */
    public List<ChannelInfo> getChannelInfo() {
        return channelInfo;
    }

    /**
     * Stores the given list as is; null is accepted and makes Channel leave its channelInfo unset.
     */
    public void setChannelInfo(List<ChannelInfo> channelInfo) {
        this.channelInfo = channelInfo;
    }
}
