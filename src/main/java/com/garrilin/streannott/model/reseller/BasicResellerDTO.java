/*
 * Holds one reseller's app configuration as a plain serializable bean: identifiers, currency,
 * branding images and videos, app package details, languages, settings, plans, banners, sign-in
 * and ad options, and host names. Each field is written and read through its own accessor pair,
 * with no validation and no required call order. Lists and nested objects are stored and returned
 * as the same references the caller passed in, so later changes made through them show up here.
 * Two Boolean getters turn a missing value into false, and toString masks the sign-in credentials.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.BannerDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes every non-null field, and the nested types
 * held here (languages, settings, plans, infos, banners, featured content) must themselves be
 * serializable for that to succeed.
 */
public class BasicResellerDTO implements Serializable {

    /**
     * Plain string identifier with no format check; it may stay null if never set.
     */
    private String id;
    private String currency;
    private String logo;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private String ottAppUrl;
    /**
     * Boxed Double, so an unset version stays null rather than reading as 0.0; callers that unbox
     * it must check for null first.
     */
    private Double ottAppVersion;
    private String ottAppPackage;
    private String ottAppName;
    private String ottAppMD5Hash;
    /**
     * Kept apart from additionalLanguages; nothing here checks that the default language is absent
     * from, or present in, that list.
     */
    private LanguageDTO defaultLanguage;
    /**
     * Boxed, so it can be null, and its getter returns null as stored, unlike the last two Boolean
     * getters.
     */
    private Boolean freePackagesPlans;
    private List<LanguageDTO> additionalLanguages;
    private List<AppSettingDTO> appSettings;
    /**
     * Boxed Boolean whose getter also passes null through unchanged.
     */
    private Boolean allowInfinityLoop;
    private String youtubePlaylistId;
    private String webURL;
    /**
     * Primitive booleans such as this one default to false when never set, so an absent value and
     * an explicit false look the same.
     */
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    private List<PackagePlanDTO> packagesPlans;
    private List<ResellerInfoDTO> resellerInfos;
    private List<BannerDTO> banners;
    private boolean autoSignIn;
    /**
     * Stored and returned in plain text by the accessors; only toString hides it.
     */
    private String autoSignInUsername;
    private String autoSignInPassword;
    private String playStoreLink;
    private String appStoreLink;
    private boolean showBannerAds;
    private String bannerAdUnitId;
    private boolean skipLogin;
    private boolean continueWatching;
    private String stripePublicKey;
    private String admobAppID;
    private boolean useSplashScreenVideo;
    private boolean showShopButtonInVods;
    private boolean sendMail;
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private boolean linkLineupWithAppLayout;
    private boolean startWithContentFromContinueWatching;
    /**
     * Holds a list of host names rather than a single one, despite the singular field name.
     */
    private List<String> hostName;
    private FeaturedContentDTO contentForFloatingPlayer;
    /**
     * Boxed so that an unset value can be stored as null; the getter reports that null as false.
     */
    private Boolean showInsideAdsInFullScreen;
    /**
     * Same null-as-false handling as showInsideAdsInFullScreen.
     */
    private Boolean hasLeftNavigationDrawer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSplashScreenImage() {
        return splashScreenImage;
    }

    public void setSplashScreenImage(String splashScreenImage) {
        this.splashScreenImage = splashScreenImage;
    }

    /**
     * Returns the raw Boolean, so the result may be null and unboxing it directly would throw a
     * NullPointerException.
     */
    public Boolean getAllowInfinityLoop() {
        return allowInfinityLoop;
    }

    public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
        this.allowInfinityLoop = allowInfinityLoop;
    }

    public String getSplashScreenPortraitImage() {
        return splashScreenPortraitImage;
    }

    public void setSplashScreenPortraitImage(String splashScreenPortraitImage) {
        this.splashScreenPortraitImage = splashScreenPortraitImage;
    }

    public String getOttAppUrl() {
        return ottAppUrl;
    }

    public void setOttAppUrl(String ottAppUrl) {
        this.ottAppUrl = ottAppUrl;
    }

    /**
     * May return null when no version was set.
     */
    public Double getOttAppVersion() {
        return ottAppVersion;
    }

    public void setOttAppVersion(Double ottAppVersion) {
        this.ottAppVersion = ottAppVersion;
    }

    public String getOttAppPackage() {
        return ottAppPackage;
    }

    public void setOttAppPackage(String ottAppPackage) {
        this.ottAppPackage = ottAppPackage;
    }

    public String getOttAppName() {
        return ottAppName;
    }

    public void setOttAppName(String ottAppName) {
        this.ottAppName = ottAppName;
    }

    public String getOttAppMD5Hash() {
        return ottAppMD5Hash;
    }

    public void setOttAppMD5Hash(String ottAppMD5Hash) {
        this.ottAppMD5Hash = ottAppMD5Hash;
    }

    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Returns the stored Boolean as is, including null.
     */
    public Boolean getFreePackagesPlans() {
        return freePackagesPlans;
    }

    public void setFreePackagesPlans(Boolean freePackagesPlans) {
        this.freePackagesPlans = freePackagesPlans;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes this object.
     */
    public List<LanguageDTO> getAdditionalLanguages() {
        return additionalLanguages;
    }

    /**
     * Keeps the caller's list instance; a null argument is stored as null, not as an empty list.
     */
    public void setAdditionalLanguages(List<LanguageDTO> additionalLanguages) {
        this.additionalLanguages = additionalLanguages;
    }

    public List<AppSettingDTO> getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(List<AppSettingDTO> appSettings) {
        this.appSettings = appSettings;
    }

    public List<PackagePlanDTO> getPackagesPlans() {
        return packagesPlans;
    }

    public void setPackagesPlans(List<PackagePlanDTO> packagesPlans) {
        this.packagesPlans = packagesPlans;
    }

    public List<ResellerInfoDTO> getResellerInfos() {
        return resellerInfos;
    }

    public void setResellerInfos(List<ResellerInfoDTO> resellerInfos) {
        this.resellerInfos = resellerInfos;
    }

    public List<BannerDTO> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDTO> banners) {
        this.banners = banners;
    }

    public String getYoutubePlaylistId() {
        return youtubePlaylistId;
    }

    public void setYoutubePlaylistId(String youtubePlaylistId) {
        this.youtubePlaylistId = youtubePlaylistId;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public boolean isRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public void setRestrictUserRegistrationFromApp(boolean restrictUserRegistrationFromApp) {
        this.restrictUserRegistrationFromApp = restrictUserRegistrationFromApp;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public void setRestrictUserRegistrationFromAppSTB(boolean restrictUserRegistrationFromAppSTB) {
        this.restrictUserRegistrationFromAppSTB = restrictUserRegistrationFromAppSTB;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public String getAutoSignInUsername() {
        return autoSignInUsername;
    }

    public void setAutoSignInUsername(String autoSignInUsername) {
        this.autoSignInUsername = autoSignInUsername;
    }

    /**
     * Gives back the unmasked value; the masking in toString does not affect the stored field.
     */
    public String getAutoSignInPassword() {
        return autoSignInPassword;
    }

    public void setAutoSignInPassword(String autoSignInPassword) {
        this.autoSignInPassword = autoSignInPassword;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public String getAppStoreLink() {
        return appStoreLink;
    }

    public void setAppStoreLink(String appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    public boolean isShowBannerAds() {
        return showBannerAds;
    }

    public void setShowBannerAds(boolean showBannerAds) {
        this.showBannerAds = showBannerAds;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public String getStripePublicKey() {
        return stripePublicKey;
    }

    public void setStripePublicKey(String stripePublicKey) {
        this.stripePublicKey = stripePublicKey;
    }

    public boolean isSkipLogin() {
        return skipLogin;
    }

    public void setSkipLogin(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    public boolean isUseSplashScreenVideo() {
        return useSplashScreenVideo;
    }

    public void setUseSplashScreenVideo(boolean useSplashScreenVideo) {
        this.useSplashScreenVideo = useSplashScreenVideo;
    }

    public String getSplashScreenVideo() {
        return splashScreenVideo;
    }

    public void setSplashScreenVideo(String splashScreenVideo) {
        this.splashScreenVideo = splashScreenVideo;
    }

    public String getSplashScreenPortraitVideo() {
        return splashScreenPortraitVideo;
    }

    public void setSplashScreenPortraitVideo(String splashScreenPortraitVideo) {
        this.splashScreenPortraitVideo = splashScreenPortraitVideo;
    }

    public boolean isSendMail() {
        return sendMail;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public boolean isShowShopButtonInVods() {
        return showShopButtonInVods;
    }

    public void setShowShopButtonInVods(boolean showShopButtonInVods) {
        this.showShopButtonInVods = showShopButtonInVods;
    }

    public boolean isLinkLineupWithAppLayout() {
        return linkLineupWithAppLayout;
    }

    public void setLinkLineupWithAppLayout(boolean linkLineupWithAppLayout) {
        this.linkLineupWithAppLayout = linkLineupWithAppLayout;
    }

    public List<String> getHostName() {
        return hostName;
    }

    public void setHostName(List<String> hostName) {
        this.hostName = hostName;
    }

    public boolean isStartWithContentFromContinueWatching() {
        return startWithContentFromContinueWatching;
    }

    public void setStartWithContentFromContinueWatching(boolean startWithContentFromContinueWatching) {
        this.startWithContentFromContinueWatching = startWithContentFromContinueWatching;
    }

    public FeaturedContentDTO getContentForFloatingPlayer() {
        return contentForFloatingPlayer;
    }

    public void setContentForFloatingPlayer(FeaturedContentDTO contentForFloatingPlayer) {
        this.contentForFloatingPlayer = contentForFloatingPlayer;
    }

    /**
     * Maps a null field to false so callers can unbox without a check: after
     * setShowInsideAdsInFullScreen(null) this returns false, and after
     * setShowInsideAdsInFullScreen(true) it returns true.
     */
    public Boolean getShowInsideAdsInFullScreen() {
        return (showInsideAdsInFullScreen == null) ? false : showInsideAdsInFullScreen;
    }

    /**
     * Stores null as given; only the getter turns it into false.
     */
    public void setShowInsideAdsInFullScreen(Boolean showInsideAdsInFullScreen) {
        this.showInsideAdsInFullScreen = showInsideAdsInFullScreen;
    }

    /**
     * Same rule as getShowInsideAdsInFullScreen: a field set to null, or never set, reads as
     * false.
     */
    public Boolean getHasLeftNavigationDrawer() {
        return (hasLeftNavigationDrawer == null) ? false : hasLeftNavigationDrawer;
    }

    public void setHasLeftNavigationDrawer(Boolean hasLeftNavigationDrawer) {
        this.hasLeftNavigationDrawer = hasLeftNavigationDrawer;
    }

    /**
     * String fields are wrapped in single quotes, so a null string prints as 'null' with quotes,
     * while null lists, objects and boxed values print as a bare null. Lists and nested objects
     * print through their own toString. The username and password show as '****' when set and as
     * bare null when not. contentForFloatingPlayer, startWithContentFromContinueWatching,
     * showInsideAdsInFullScreen and hasLeftNavigationDrawer are not included.
     */
    @Override
    public String toString() {
        return "BasicResellerDTO{" +
                "id='" + id + '\'' +
                ", currency='" + currency + '\'' +
                ", logo='" + logo + '\'' +
                ", splashScreenImage='" + splashScreenImage + '\'' +
                ", splashScreenPortraitImage='" + splashScreenPortraitImage + '\'' +
                ", ottAppUrl='" + ottAppUrl + '\'' +
                ", ottAppVersion=" + ottAppVersion +
                ", ottAppPackage='" + ottAppPackage + '\'' +
                ", ottAppName='" + ottAppName + '\'' +
                ", ottAppMD5Hash='" + ottAppMD5Hash + '\'' +
                ", defaultLanguage=" + defaultLanguage +
                ", freePackagesPlans=" + freePackagesPlans +
                ", additionalLanguages=" + additionalLanguages +
                ", appSettings=" + appSettings +
                ", packagesPlans=" + packagesPlans +
                ", resellerInfos=" + resellerInfos +
                ", banners=" + banners +
                ", youtubePlaylistId='" + youtubePlaylistId + '\'' +
                ", webURL='" + webURL + '\'' +
                ", restrictUserRegistrationFromApp=" + restrictUserRegistrationFromApp +
                ", restrictUserRegistrationFromAppSTB=" + restrictUserRegistrationFromAppSTB +
                ", autoSignIn=" + autoSignIn +
                ", autoSignInUsername=" + (autoSignInUsername == null ? null : "'****'") +
                ", autoSignInPassword=" + (autoSignInPassword == null ? null : "'****'") +
                ", allowInfinityLoop=" + allowInfinityLoop +
                ", playStoreLink='" + playStoreLink + '\'' +
                ", appStoreLink='" + appStoreLink + '\'' +
                ", showBannerAds=" + showBannerAds +
                ", bannerAdUnitId='" + bannerAdUnitId + '\'' +
                ", skipLogin=" + skipLogin +
                ", continueWatching=" + continueWatching +
                ", stripePublicKey='" + stripePublicKey + '\'' +
                ", admobAppID='" + admobAppID + '\'' +
                ", useSplashScreenVideo=" + useSplashScreenVideo +
                ", showShopButtonInVods=" + showShopButtonInVods +
                ", sendMail=" + sendMail +
                ", splashScreenVideo='" + splashScreenVideo + '\'' +
                ", splashScreenPortraitVideo='" + splashScreenPortraitVideo + '\'' +
                ", linkLineupWithAppLayout=" + linkLineupWithAppLayout +
                ", hostName=" + hostName +
                '}';
    }
}
