/*
 * Carries one item of featured content for display, built either from a channel, radio or
 * video-on-demand source through its converting constructors, or field by field through setters.
 * Each converting constructor copies a few identifying fields from its source and fixes the type
 * string to "channel", "radio" or "vod". It leaves the typed content slots such as channel, radio
 * and vod empty. Several numeric and boolean fields are primitives exposed through boxed getters
 * and setters, so values pass through autoboxing and unboxing. getText is the only getter that
 * replaces a null with a default.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.vast.VastResponse;
import com.garrilin.streannott.util.Logger;

import java.io.Serializable;

/**
 * Serializable, so any non-null object held in the content fields must also be Serializable, or
 * Java serialization of the instance fails with NotSerializableException.
 */
public class FeaturedContentDTO implements Serializable {

    public static final String ADAPTER_ITEM_TYPE_FEATURE_CONTENT = "feature_content";
    public static final String ADAPTER_ITEM_TYPE_CONTINUE_WATCHING = "continue_watching";

    private String id;
    private String image;
    private String detailScreenImage;
    private String imagePlayer;
    private String name;
    private String type;
    private String identifierAndroid;
    /**
     * Width, height and order are primitives, so an instance that never had them set reports 0
     * rather than null through the boxed getters.
     */
    private float width;
    private float height;
    private int order;
    /**
     * The typed content slots from here down to vastResponse are filled only through setters; none
     * of the converting constructors assigns them, so a converted item carries only the copied id,
     * name, images and type.
     */
    private ChannelDTO channel;

    private RadioDTO radio;
    private VideoOnDemandDTO vod;
    private BannerDTO banner;
    private ShowDTO show;
    private VideoOnDemandDTO news;
    private InsideAds insideAd;
    private VastResponse vastResponse;
    private String videoType;
    /**
     * Set by the ChannelDTO and RadioDTO constructors; the Radio and VideoOnDemand constructors
     * leave it at 0.
     */
    private int weight;
    private String view;
    private boolean showWatermark;
    private String adapterItemType;
    private long likes;
    private boolean likedByUser;
    private long activeUsers;

    private boolean featured;
    private String text;
    private String titleImage;
    private String url;
    private boolean isPlayerCategory;

    private String description;
    /**
     * Milliseconds since the epoch when filled by the VideoOnDemand constructor from
     * System.currentTimeMillis; stays 0 otherwise unless setDate is called.
     */
    private long date;

    private boolean dislikedByUser;
    private String additionalDescriptionRow1;
    private String additionalDescriptionRow2;
    private int duration;

    public FeaturedContentDTO() {
    }

    /**
     * Constructor to convert a single ChannelDTO to FeaturedContentDTO
     *
     * @param channel {@link ChannelDTO}
     * @param image   {@link String}
     * @param weight  {@link Integer}
     */
    public FeaturedContentDTO(ChannelDTO channel, String image, int weight) {
        // order copies the channel's position, and the channel object itself is not kept in the
        // channel field.
        this.id = channel.getId();
        this.image = image;
        this.name = channel.getName();
        this.order = channel.getPosition();
        this.type = "channel";
        this.weight = weight;
    }

    /**
     * Constructor to convert a single Radio to FeaturedContentDTO
     *
     * @param radio {@link Radio}
     * @param image {@link String}
     */
    public FeaturedContentDTO(Radio radio, String image) {
        // This Radio source exposes a single radio info object, whereas the RadioDTO overload
        // reads the first of a list; weight is not set here and stays 0.
        this.id = radio.getId();
        this.image = image;
        this.imagePlayer = radio.getImagePlayer();
        this.name = radio.getRadioInfo().getName();
        this.type = "radio";
        // Passes the player image to the project Logger each time an item is built from a radio.
        Logger.log("new FeaturedContentDTO" + radio.getImagePlayer());
    }

    public FeaturedContentDTO(RadioDTO radio, String image, int weight) {
        this.id = radio.getId();
        this.image = image;
        this.imagePlayer = radio.getImagePlayer();
        // Takes the name from the first radio info entry only, so getRadioInfos must return a
        // non-empty list; an empty list makes get(0) throw IndexOutOfBoundsException.
        this.name = radio.getRadioInfos().get(0).getName();
        this.type = "radio";
        this.weight = weight;
        Logger.log("new FeaturedContentDTO" + radio.getImagePlayer());
    }

    public FeaturedContentDTO(VideoOnDemand vod) {
        this.id = vod.getId();
        this.image = vod.getPosterImage();
        // Name, description and date are filled only when the info object exists; otherwise name
        // and description stay null and date stays 0, while id, image and type are still set.
        if (vod.getVideoOnDemandInfo() != null) {
            this.name = vod.getVideoOnDemandInfo().getTitle();
            this.description = vod.getVideoOnDemandInfo().getDescription();
            // Records when this item was built, not a date taken from the video itself.
            this.date = System.currentTimeMillis();
        }
        this.type = "vod";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Float getWidth() {
        return width;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException;
     * the same holds for setHeight, setOrder, setWeight and setFeatured.
     */
    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public ChannelDTO getChannel() {
        return channel;
    }

    public void setChannel(ChannelDTO channel) {
        this.channel = channel;
    }

    public RadioDTO getRadio() {
        return radio;
    }

    public void setRadio(RadioDTO radio) {
        this.radio = radio;
    }

    public VideoOnDemandDTO getVod() {
        return vod;
    }

    public void setVod(VideoOnDemandDTO vod) {
        this.vod = vod;
    }

    public BannerDTO getBanner() {
        return banner;
    }

    public void setBanner(BannerDTO banner) {
        this.banner = banner;
    }

    public ShowDTO getShow() {
        return show;
    }

    public void setShow(ShowDTO show) {
        this.show = show;
    }

    public VideoOnDemandDTO getNews() {
        return news;
    }

    public void setNews(VideoOnDemandDTO news) {
        this.news = news;
    }

    public String getIdentifierAndroid() {
        return identifierAndroid;
    }

    public void setIdentifierAndroid(String identifierAndroid) {
        this.identifierAndroid = identifierAndroid;
    }

    public InsideAds getInsideAd() {
        return insideAd;
    }

    public void setInsideAd(InsideAds insideAd) {
        this.insideAd = insideAd;
    }

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    public void setVastResponse(VastResponse vastResponse) {
        this.vastResponse = vastResponse;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public String getAdapterItemType() {
        return adapterItemType;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public void setAdapterItemType(String adapterItemType) {
        this.adapterItemType = adapterItemType;
    }

    public long getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(long activeUsers) {
        this.activeUsers = activeUsers;
    }

    public boolean getFeatured() {
        return featured;
    }

    public String getText() {
        // Substitutes an empty string for a null text, so callers can use the result without a
        // null check, and a text set to null reads back as an empty string.
        if (text == null) {
            return "";
        }
        return text;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPlayerCategory() {
        return isPlayerCategory;
    }

    public void setPlayerCategory(boolean playerCategory) {
        isPlayerCategory = playerCategory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isDislikedByUser() {
        return dislikedByUser;
    }

    public void setDislikedByUser(boolean dislikedByUser) {
        this.dislikedByUser = dislikedByUser;
    }

    public String getAdditionalDescriptionRow1() {
        return additionalDescriptionRow1;
    }

    public void setAdditionalDescriptionRow1(String additionalDescriptionRow1) {
        this.additionalDescriptionRow1 = additionalDescriptionRow1;
    }

    public String getAdditionalDescriptionRow2() {
        return additionalDescriptionRow2;
    }

    public void setAdditionalDescriptionRow2(String additionalDescriptionRow2) {
        this.additionalDescriptionRow2 = additionalDescriptionRow2;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDetailScreenImage() {
        return detailScreenImage;
    }

    public void setDetailScreenImage(String detailScreenImage) {
        this.detailScreenImage = detailScreenImage;
    }

    @Override
    public String toString() {
        // Lists the fields from id through url; isPlayerCategory, description, date,
        // dislikedByUser, the two additional description rows and duration do not appear in the
        // output, and null nested objects print as null.
        return "FeaturedContentDTO{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", detailScreenImage='" + detailScreenImage + '\'' +
                ", imagePlayer='" + imagePlayer + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", identifierAndroid='" + identifierAndroid + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", order=" + order +
                ", channel=" + channel +
                ", radio=" + radio +
                ", vod=" + vod +
                ", banner=" + banner +
                ", show=" + show +
                ", news=" + news +
                ", insideAd=" + insideAd +
                ", vastResponse=" + vastResponse +
                ", videoType='" + videoType + '\'' +
                ", weight=" + weight +
                ", view='" + view + '\'' +
                ", showWatermark=" + showWatermark +
                ", adapterItemType='" + adapterItemType + '\'' +
                ", likes=" + likes +
                ", likedByUser=" + likedByUser +
                ", activeUsers=" + activeUsers +
                ", featured=" + featured +
                ", text='" + text + '\'' +
                ", titleImage='" + titleImage + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
