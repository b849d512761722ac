/*
 * Holds one channel as the app works with it, built from a ChannelDTO, from a FeaturedContentDTO,
 * or empty and filled through setters. The ChannelDTO constructor copies each field and narrows
 * the DTO's list of ChannelInfo entries to one, chosen by findChannelInfo against
 * SharedPreferencesHelper.getSelectedLanguage(). The selected language therefore has to be in
 * place before conversion for the matching entry to be picked. The featured-content constructor
 * fills only the id, name, image and position fields.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PublishingPointDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {

    private String id;

    private String name;

    /**
     * Boxed, so it stays null when the source gave no position or order.
     */
    private Integer position;

    private String description;

    private String image;

    private String logoLightBg;

    private String logoDarkBg;

    private String type;

    /**
     * isAdult, isHD, hasEPG and hasSubtitles are Boolean objects and may be null when the source
     * omitted them, so unboxing their getters' results throws NullPointerException in that case.
     */
    private Boolean isAdult;

    private Boolean isHD;

    private Boolean hasEPG;

    private Boolean hasSubtitles;

    /**
     * Primitive, so it reads false rather than null when never set.
     */
    private boolean isExternalStream;

    private Integer subtitleType;

    private CategoryDTO category;

    private PublishingPointDTO publishingPoint;

    /**
     * Primitive like isExternalStream and false by default; dualChannelId is set separately.
     */
    private boolean isDualChannel;

    private String dualChannelId;

    private String facebookProfile;

    private String instagramProfile;

    private String twitterProfile;

    private String whatsappProfile;

    /**
     * A single entry, unlike ChannelDTO's list; the ChannelDTO constructor sets it to the
     * language-matched entry and leaves it null when the DTO's list is null or empty.
     */
    private ChannelInfo channelInfo;


    public Channel() {
    }

    /**
     * Builds a minimal channel from a featured item: its one image fills image, logoDarkBg and
     * logoLightBg, type is fixed to "channel", position comes from getOrder(), and every other
     * field keeps its default (null for objects, false for primitives).
     */
    public Channel(FeaturedContentDTO featuredContentDTO) {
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
     * getIsAdult/setIsAdult and getAdult/setAdult share the isAdult field, and getIsHD/setIsHD and
     * getHD/setHD share isHD, so a value set through one name is read back through the other.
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

    /**
     * Same field as getIsAdult.
     */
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

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    /**
     * Assigns each field from the DTO's getters; category and publishingPoint are object
     * references, so they are shared with the DTO, not duplicated.
     */
    public Channel(ChannelDTO channel) {
        this.id = channel.getId();
        this.name = channel.getName();
        this.position = channel.getPosition();
        this.description = channel.getDescription();
        this.image = channel.getImage();
        this.logoLightBg = channel.getLogoLightBg();
        this.logoDarkBg = channel.getLogoDarkBg();
        this.type = channel.getType();
        this.isAdult = channel.getIsAdult();
        this.isHD = channel.getIsHD();
        this.hasEPG = channel.getHasEPG();
        this.hasSubtitles = channel.getHasSubtitles();
        this.isExternalStream = channel.isExternalStream();
        this.subtitleType = channel.getSubtitleType();
        this.category = channel.getCategory();
        this.publishingPoint = channel.getPublishingPoint();
        this.isDualChannel = channel.isDualChannel();
        this.dualChannelId = channel.getDualChannelId();
        this.facebookProfile = channel.getFacebookProfile();
        this.instagramProfile = channel.getInstagramProfile();
        this.twitterProfile = channel.getTwitterProfile();
        this.whatsappProfile = channel.getWhatsappProfile();
        this.publishingPoint = channel.getPublishingPoint();

        // Picks an entry only when the list exists and is non-empty, which keeps findChannelInfo's
        // get(0) fallback off an empty list; otherwise channelInfo stays null.
        if (channel.getChannelInfo() != null && channel.getChannelInfo().size() > 0) {
            this.channelInfo = findChannelInfo(channel.getChannelInfo());
        }
    }

    /**
     * Returns the first entry whose upper-cased language code equals the selected language,
     * skipping entries with a null code, and falls back to index 0 when none match. Example: codes
     * [null, "en", "fr"] with selected "FR" skips the null, rejects "EN" and returns the "fr"
     * entry; with selected "DE" it returns the null-code entry at index 0.
     */
    private ChannelInfo findChannelInfo(List<ChannelInfo> radiosInfos) {
        for (ChannelInfo radioInfo : radiosInfos
        ) {
            if (radioInfo.getLanguageCode() != null && radioInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return radioInfo;
            }
        }
        return radiosInfos.get(0);
    }

    /**
     * Concatenates every field, including the chosen channelInfo; null fields print as "null".
     */
    @Override
    public String toString() {
        return "Channel{" +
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
                ", facebookProfile='" + facebookProfile + '\'' +
                ", instagramProfile='" + instagramProfile + '\'' +
                ", twitterProfile='" + twitterProfile + '\'' +
                ", whatsappProfile='" + whatsappProfile + '\'' +
                ", channelInfo=" + channelInfo +
                '}';
    }
}
