/*
 * Holds the settings for one ad: what to load (type, url, preload image, ad unit and app IDs),
 * when it starts, when a close button appears, how long it runs and where a click leads. All state
 * sits in plain fields behind getters and setters. The only logic is the false default for the
 * full-screen flag and the Integer setter overloads for two timing fields.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

public class InsideAds implements Serializable {

    private String id;

    private String name;

    private String type;

    private String url;

    /**
     * Boxed, so getForAll() returns null when the value was never set.
     */
    private Boolean isForAll;

    private String preloadImage;

    /**
     * Timing values are primitive ints and read 0 when never set.
     */
    private int startAfterSeconds;

    private int showCloseButtonAfterSeconds;

    private int durationInSeconds;

    private String clickActionURL;

    private String clientIp;

    private String bannerAdUnitId;

    private String admobAppID;

    /**
     * Kept boxed so an unset value stays null; its getter reports that as false.
     */
    private Boolean showInsideAdsInFullScreen;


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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getForAll() {
        return isForAll;
    }

    public void setForAll(Boolean forAll) {
        isForAll = forAll;
    }

    public String getPreloadImage() {
        return preloadImage;
    }

    public void setPreloadImage(String preloadImage) {
        this.preloadImage = preloadImage;
    }

    public int getShowCloseButtonAfterSeconds() {
        return showCloseButtonAfterSeconds;
    }

    public void setShowCloseButtonAfterSeconds(int showCloseButtonAfterSeconds) {
        this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getClickActionURL() {
        return clickActionURL;
    }

    public void setClickActionURL(String clickActionURL) {
        this.clickActionURL = clickActionURL;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public int getStartAfterSeconds() {
        return startAfterSeconds;
    }

    /**
     * Integer overload: the argument is unboxed on assignment, so passing null throws
     * NullPointerException. A call with an int value binds to the int overload further down, one
     * with an Integer object binds here.
     */
    public void setStartAfterSeconds(Integer startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }

    /**
     * Same unboxing rule as the Integer startAfterSeconds setter; the int form is declared
     * earlier.
     */
    public void setShowCloseButtonAfterSeconds(Integer showCloseButtonAfterSeconds) {
        this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
    }

    public void setStartAfterSeconds(int startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    /**
     * Never returns null: a null field reads as false, so the result can be used directly in a
     * condition.
     */
    public Boolean getShowInsideAdsInFullScreen() {
        return showInsideAdsInFullScreen == null ? false : showInsideAdsInFullScreen;
    }

    public void setShowInsideAdsInFullScreen(Boolean showInsideAdsInFullScreen) {
        this.showInsideAdsInFullScreen = showInsideAdsInFullScreen;
    }

    /**
     * Builds a one-line description by concatenation; null fields print as "null".
     */
    @Override
    public String toString() {
        return "InsideAds{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", isForAll=" + isForAll +
                ", preloadImage='" + preloadImage + '\'' +
                ", startAfterSeconds=" + startAfterSeconds +
                ", showCloseButtonAfterSeconds=" + showCloseButtonAfterSeconds +
                ", durationInSeconds=" + durationInSeconds +
                ", clickActionURL='" + clickActionURL + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", bannerAdUnitId='" + bannerAdUnitId + '\'' +
                ", admobAppID='" + admobAppID + '\'' +
                '}';
    }
}
