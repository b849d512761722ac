/*
 * Holds one reseller's app configuration: branding, splash media, app update details, registration
 * and auto sign-in flags, and content lists. It is built from either a full ResellerDTO or a
 * BasicResellerDTO by copying fields one by one. Instead of copying the localized info list, it
 * picks a single ResellerInfoDTO that matches the language saved through SharedPreferencesHelper.
 * After construction it is a plain mutable bean: each public getter returns the stored value and
 * each setter replaces it, with no validation or copying.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class Reseller {

    private String id;
    private String logo;
    private String currency;
    /**
     * The one localized entry chosen by getInfo(List) when the object was built, not the whole
     * list the DTO carried.
     */
    private ResellerInfoDTO info;
    private LanguageDTO defaultLanguage;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private String ottAppUrl;
    /**
     * Boxed, so it can hold null when the source has no version; callers that unbox it need to
     * check first.
     */
    private Double ottAppVersion;
    private String ottAppPackage;
    private String ottAppName;
    private List<AppSettingDTO> appSettings;
    private List<BannerDTO> banners;
    private String youtubePlaylistId;
    private String webURL;
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean autoSignIn;
    private String autoSignInUsername;
    private String autoSignInPassword;
    /**
     * Boxed Boolean, so it has three states: null, true and false; a null here is distinct from
     * false.
     */
    private Boolean allowInfinityLoop;
    private boolean continueWatching;
    private String stripePublicKey;
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private boolean useSplashScreenVideo;
    private boolean showShopButtonInVods;
    /**
     * Boxed and set only by the ResellerDTO constructor, so it stays null when the object is built
     * from a BasicResellerDTO.
     */
    private Long epgSQLiteDatabaseVersion;
    private String epgSQLiteDatabaseURL;
    private String googleCloudProjectId;
    private List<CategoryDTO> categories;
    private List<HelpDTO> helps;
    private List<LanguageDTO> languages;
    private List<FeaturedContentDTO> featuredContents;
    private List<YoutubeVideos> youtubeVideos;
    /**
     * Primitive, so it reads 0 when no constructor or setter assigns it, as with the
     * BasicResellerDTO path.
     */
    private int insideAdsPlayerIntervalInMinutes;
    private boolean showVodTitle;
    private boolean showFloatingOnStart;

    /**
     * Leaves every field at its Java default (null references, false flags, zero interval), so
     * values arrive only through the setters.
     */
    public Reseller() {

    }

    /**
     * Copies every field from the full DTO, so resellerDTO must not be null. The info entry is
     * resolved once against the language saved at this moment; a later language change does not
     * update it unless the object is rebuilt or setInfo is called.
     */
    public Reseller(ResellerDTO resellerDTO) {
        this.id = resellerDTO.getId();
        this.epgSQLiteDatabaseVersion = resellerDTO.getEpgSQLiteDatabaseVersion();
        this.epgSQLiteDatabaseURL = resellerDTO.getEpgSQLiteDatabaseURL();
        this.googleCloudProjectId = resellerDTO.getGoogleCloudProjectId();
        this.logo = resellerDTO.getLogo();
        this.currency = resellerDTO.getCurrency();
        this.categories = resellerDTO.getCategories();
        this.helps = resellerDTO.getHelps();
        // Passes the DTO's whole info list through getInfo(List), which reduces it to the entry
        // for the saved language, the first entry, or null.
        this.info = getInfo(resellerDTO.getInfos());
        this.languages = resellerDTO.getLanguages();
        this.defaultLanguage = resellerDTO.getDefaultLanguage();
        this.featuredContents = resellerDTO.getFeaturedContents();
        this.splashScreenImage = resellerDTO.getSplashScreenImage();
        this.splashScreenPortraitImage = resellerDTO.getSplashScreenPortraitImage();
        this.ottAppUrl = resellerDTO.getOttAppUrl();
        this.ottAppVersion = resellerDTO.getOttAppVersion();
        this.ottAppPackage = resellerDTO.getOttAppPackage();
        this.ottAppName = resellerDTO.getOttAppName();
        this.appSettings = resellerDTO.getAppSettings();
        this.banners = resellerDTO.getBanners();
        this.youtubePlaylistId = resellerDTO.getYoutubePlaylistId();
        this.webURL = resellerDTO.getWebURL();
        this.youtubeVideos = resellerDTO.getYoutubeVideos();
        this.insideAdsPlayerIntervalInMinutes = resellerDTO.getInsideAdsPlayerIntervalInMinutes();
        this.restrictUserRegistrationFromApp = resellerDTO.getRestrictUserRegistrationFromApp();
        this.restrictUserRegistrationFromAppSTB = resellerDTO.isRestrictUserRegistrationFromAppSTB();
        this.autoSignIn = resellerDTO.isAutoSignIn();
        this.autoSignInUsername = resellerDTO.getAutoSignInUsername();
        this.autoSignInPassword = resellerDTO.getAutoSignInPassword();
        this.allowInfinityLoop = resellerDTO.getAllowInfinityLoop();
        this.showVodTitle = resellerDTO.isShowVodTitle();
        this.continueWatching = resellerDTO.isContinueWatching();
        this.stripePublicKey = resellerDTO.getStripePublicKey();
        this.splashScreenVideo = resellerDTO.getSplashScreenVideo();
        this.splashScreenPortraitVideo = resellerDTO.getSplashScreenPortraitVideo();
        this.useSplashScreenVideo = resellerDTO.isUseSplashScreenVideo();
        this.showShopButtonInVods = resellerDTO.isShowShopButtonInVods();
        this.showFloatingOnStart = resellerDTO.isShowFloatingOnStart();
    }

    /**
     * Copies only the fields a BasicResellerDTO carries. The EPG database fields, cloud project
     * id, categories, helps, languages, featured contents, YouTube videos, ad interval,
     * showVodTitle and showFloatingOnStart are never assigned here. They keep their defaults until
     * a setter fills them.
     */
    public Reseller(BasicResellerDTO basicResellerDTO) {
        // String concatenation calls the DTO's toString, so the whole object is logged before any
        // field is read.
        Logger.log("getInfo BasicResellerDTO  " + basicResellerDTO);
        this.id = basicResellerDTO.getId();
        this.logo = basicResellerDTO.getLogo();
        this.currency = basicResellerDTO.getCurrency();
        // Same language-based selection as the full constructor, fed from this DTO's
        // getResellerInfos list.
        this.info = getInfo(basicResellerDTO.getResellerInfos());
        this.defaultLanguage = basicResellerDTO.getDefaultLanguage();
        this.splashScreenImage = basicResellerDTO.getSplashScreenImage();
        this.splashScreenPortraitImage = basicResellerDTO.getSplashScreenPortraitImage();
        this.ottAppUrl = basicResellerDTO.getOttAppUrl();
        this.ottAppVersion = basicResellerDTO.getOttAppVersion();
        this.ottAppPackage = basicResellerDTO.getOttAppPackage();
        this.ottAppName = basicResellerDTO.getOttAppName();
        this.appSettings = basicResellerDTO.getAppSettings();
        this.banners = basicResellerDTO.getBanners();
        this.youtubePlaylistId = basicResellerDTO.getYoutubePlaylistId();
        this.webURL = basicResellerDTO.getWebURL();
        this.restrictUserRegistrationFromApp = basicResellerDTO.isRestrictUserRegistrationFromApp();
        this.restrictUserRegistrationFromAppSTB = basicResellerDTO.isRestrictUserRegistrationFromAppSTB();
        this.autoSignIn = basicResellerDTO.isAutoSignIn();
        this.autoSignInUsername = basicResellerDTO.getAutoSignInUsername();
        this.autoSignInPassword = basicResellerDTO.getAutoSignInPassword();
        this.allowInfinityLoop = basicResellerDTO.getAllowInfinityLoop();
        this.continueWatching = basicResellerDTO.isContinueWatching();
        this.stripePublicKey = basicResellerDTO.getStripePublicKey();
        this.splashScreenVideo = basicResellerDTO.getSplashScreenVideo();
        this.splashScreenPortraitVideo = basicResellerDTO.getSplashScreenPortraitVideo();
        this.useSplashScreenVideo = basicResellerDTO.isUseSplashScreenVideo();
        this.showShopButtonInVods = basicResellerDTO.isShowShopButtonInVods();
    }

    /**
     * Selects one info entry by language. It reads the saved language code first, then scans the
     * list in order and returns the first entry whose code, upper-cased, equals the saved code
     * exactly. Only the entry's code is upper-cased, so a lower-case saved code can never match.
     * Each entry must have a non-null language code, or the scan throws. With duplicate codes, the
     * earliest entry wins.
     */
    private ResellerInfoDTO getInfo(List<ResellerInfoDTO> infos) {
        String selectedLanguageCode = SharedPreferencesHelper.getSelectedLanguage();
        Logger.log("getInfo " + infos);
        // An empty or null list takes the else branch and yields null, so callers of getInfo()
        // must handle a missing info entry.
        if (infos != null && infos.size() > 0) {
            Logger.log("getInfo size " + infos.size());
            // Example: entries coded "en" and "FR" with saved code "FR". "EN" does not match, "FR"
            // does, so the second entry is returned. If the saved code were "de" or "fr", nothing
            // would match and the first entry would be the result.
            for (ResellerInfoDTO info : infos) {
                if (info.getLanguageCode().toUpperCase().equals(selectedLanguageCode))
                    return info;
            }
        } else
            return null;
        // Reached only when the list is non-empty and no code matched, so index 0 is always in
        // range here; the first entry serves as the fallback language.
        return infos.get(0);
    }

    /**
     * May return null as well as true or false; see the field.
     */
    public Boolean getAllowInfinityLoop() {
        return allowInfinityLoop;
    }

    public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
        this.allowInfinityLoop = allowInfinityLoop;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null whenever the object came from a BasicResellerDTO or the no-argument constructor without
     * a later setter call.
     */
    public Long getEpgSQLiteDatabaseVersion() {
        return epgSQLiteDatabaseVersion;
    }

    public void setEpgSQLiteDatabaseVersion(Long epgSQLiteDatabaseVersion) {
        this.epgSQLiteDatabaseVersion = epgSQLiteDatabaseVersion;
    }

    public String getEpgSQLiteDatabaseURL() {
        return epgSQLiteDatabaseURL;
    }

    public void setEpgSQLiteDatabaseURL(String epgSQLiteDatabaseURL) {
        this.epgSQLiteDatabaseURL = epgSQLiteDatabaseURL;
    }

    public String getGoogleCloudProjectId() {
        return googleCloudProjectId;
    }

    public void setGoogleCloudProjectId(String googleCloudProjectId) {
        this.googleCloudProjectId = googleCloudProjectId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<HelpDTO> getHelps() {
        return helps;
    }

    public void setHelps(List<HelpDTO> helps) {
        this.helps = helps;
    }

    /**
     * Returns the entry chosen at construction or the last value passed to setInfo; it is not
     * re-evaluated against the current language.
     */
    public ResellerInfoDTO getInfo() {
        return info;
    }

    /**
     * Overrides the constructor's language-based choice; no language check is applied to the value
     * passed in.
     */
    public void setInfo(ResellerInfoDTO info) {
        this.info = info;
    }

    public List<LanguageDTO> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageDTO> languages) {
        this.languages = languages;
    }

    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<FeaturedContentDTO> getFeaturedContents() {
        return featuredContents;
    }

    public void setFeaturedContents(List<FeaturedContentDTO> featuredContents) {
        this.featuredContents = featuredContents;
    }

    public String getSplashScreenImage() {
        return splashScreenImage;
    }

    public void setSplashScreenImage(String splashScreenImage) {
        this.splashScreenImage = splashScreenImage;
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
     * Null-capable, like the field; unboxing without a check throws when no version was supplied.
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

    public List<AppSettingDTO> getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(List<AppSettingDTO> appSettings) {
        this.appSettings = appSettings;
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

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }

    /**
     * Returns 0 when the value was never set, which is indistinguishable from an explicit zero.
     */
    public int getInsideAdsPlayerIntervalInMinutes() {
        return insideAdsPlayerIntervalInMinutes;
    }

    public void setInsideAdsPlayerIntervalInMinutes(int insideAdsPlayerIntervalInMinutes) {
        this.insideAdsPlayerIntervalInMinutes = insideAdsPlayerIntervalInMinutes;
    }

    /**
     * This flag and its set-top box counterpart below are independent; setting one does not change
     * the other.
     */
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
     * Returns the credential exactly as copied from the source DTO or set here; nothing in this
     * class transforms it.
     */
    public String getAutoSignInPassword() {
        return autoSignInPassword;
    }

    public void setAutoSignInPassword(String autoSignInPassword) {
        this.autoSignInPassword = autoSignInPassword;
    }

    /**
     * Reads the same field as isShowVodTitle, so the two getters always agree.
     */
    public boolean getShowVodTitle() {
        return showVodTitle;
    }

    public void setShowVodTitle(boolean showVodTitle) {
        this.showVodTitle = showVodTitle;
    }

    public String getStripePublicKey() {
        return stripePublicKey;
    }

    public void setStripePublicKey(String stripePublicKey) {
        this.stripePublicKey = stripePublicKey;
    }

    /**
     * This flag is separate from the video paths; it can be true while getSplashScreenVideo or
     * getSplashScreenPortraitVideo returns null.
     */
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

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    /**
     * Second accessor for showVodTitle, matching getShowVodTitle; both stay false unless the
     * full-DTO constructor or setShowVodTitle assigns the field.
     */
    public boolean isShowVodTitle() {
        return showVodTitle;
    }

    public boolean isShowShopButtonInVods() {
        return showShopButtonInVods;
    }

    public void setShowShopButtonInVods(boolean showShopButtonInVods) {
        this.showShopButtonInVods = showShopButtonInVods;
    }

    /**
     * False unless the object came from a ResellerDTO or the setter below was called, since the
     * basic constructor never assigns it.
     */
    public boolean isShowFloatingOnStart() {
        return showFloatingOnStart;
    }

    public void setShowFloatingOnStart(boolean showFloatingOnStart) {
        this.showFloatingOnStart = showFloatingOnStart;
    }
}
