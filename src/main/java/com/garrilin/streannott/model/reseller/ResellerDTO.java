/*
 * Holds a reseller's app configuration as a mutable bean. It covers branding, store links, splash
 * media, ad and payment identifiers, auto sign-in credentials, layout flags, and lists of
 * categories, banners, languages, featured contents and app settings. Nothing in the class assigns
 * a field except that field's setter. Most getters return the stored value unchanged, and a few
 * Boolean getters turn an unset null into false. Two methods split the app settings list into
 * top-level menu entries and the children of one fixed parent id, each wrapped in an AppSetting.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.CategoryDTO;

import java.util.ArrayList;
import java.util.List;

public class ResellerDTO {

	/**
	 * Two position strings for callers to use. Nothing in this class compares
	 * floatingPlayerPosition with them or rejects other values.
	 */
	public final static String POSITION_BOTTOM_RIGHT = "bottom_right";
	public final static String POSITION_TOP_CENTER = "top_center";

	/**
	 * The accessors for showFloatingOnStart sit above the field list. The field is a primitive
	 * declared last, so it reads false until it is set.
	 */
	public boolean isShowFloatingOnStart() {
		return showFloatingOnStart;
	}

	public void setShowFloatingOnStart(boolean showFloatingOnStart) {
		this.showFloatingOnStart = showFloatingOnStart;
	}

	/**
	 * A primitive, so an unset version reads 0 rather than null. The URL next to it stays null
	 * until set.
	 */
	private long epgSQLiteDatabaseVersion;
	private String epgSQLiteDatabaseURL;
	/**
	 * This getter does not map null to false, unlike several Boolean getters below.
	 * getAllowInfinityLoop returns null while the flag is unset, so a caller that unboxes the
	 * result must check for null first.
	 */
	private Boolean allowInfinityLoop;
	private List<CategoryDTO> categories;
	private List<HelpDTO> helps;
	private String logo;
	private List<ResellerInfoDTO> infos;
	private List<LanguageDTO> languages;
	private LanguageDTO defaultLanguage;
	private List<FeaturedContentDTO> featuredContents;
	private String id;
	private String playStoreLink;
	private String appStoreLink;
	private String currency;
	private String splashScreenImage;
	private String splashScreenPortraitImage;
	private String ottAppUrl;
	/**
	 * A boxed Double, so a missing version is null, and comparing it as a number needs a null
	 * check.
	 */
	private Double ottAppVersion;
	private String ottAppPackage;
	private String ottAppName;
	private List<AppSettingDTO> appSettings;

	private List<BannerDTO> banners;
	private String webURL;
	private String youtubePlaylistId;
	private String googleCloudProjectId;
	/**
	 * Reads 0 until setInsideAdsPlayerIntervalInMinutes is called.
	 */
	private int insideAdsPlayerIntervalInMinutes;

	private boolean restrictUserRegistrationFromApp;
	private boolean restrictUserRegistrationFromAppSTB;

	private boolean autoSignIn;
	/**
	 * The getters return the credentials unchanged. autoSignIn is a separate flag, so these
	 * strings can be set while the flag is false.
	 */
	private String autoSignInUsername;
	private String autoSignInPassword;
	private List<YoutubeVideos> youtubeVideos;
	private String youtubeCategoryView;
	/**
	 * Boxed, so null can mark a value that was never set; getHideSearchBar and isHideSearchBar
	 * both report null as false. setHideSearchBar takes a primitive, so once it has been called
	 * the field is never null again.
	 */
	private Boolean hideSearchBar;

	private boolean showBannerAds;
	private String bannerAdUnitId;
	private String admobAppID;

	private boolean showVodTitle;
	private String stripePublicKey;
	private boolean continueWatching;

	private boolean useSplashScreenVideo;
	private String splashScreenVideo;
	private String splashScreenPortraitVideo;

	private String privacyURL;
	private String termsOfUseURL;

	private boolean showShopButtonInVods;

	private boolean showMessageForVaucher;
	private boolean enableFeaturedContentScroll;

	private boolean showSelfieAdsIcon;

	private boolean linkLineupWithAppLayout;

	/**
	 * A list of host name strings. getHostName returns the stored list itself, so changes made
	 * through it show up in this object.
	 */
	private List<String> hostName;
	private String appLayoutCategoryType;

	private FeaturedContentDTO contentForFloatingPlayer;
	/**
	 * Marked transient, so serializers that honour that modifier leave it out, and after such a
	 * round trip it reads 0.
	 */
	private transient long expirationMilis;
	private String shareMessage;
	private String shareMessageInsideGame;
	private int floatingPlayerSize;
	private String floatingPlayerPosition;
	private String topRightMenuIconColor;

	/**
	 * This wrapper starts out null, and isShowInsideChat reports null as false. The primitive
	 * flags around it start out false anyway.
	 */
	private Boolean showInsideChat;
	private boolean startWithContentFromContinueWatching;
	private Boolean hasLeftNavigationDrawer;
	private boolean showFloatingOnStart;

	/**
	 * Leaves every field at its Java default: object and list fields null, numbers 0 and primitive
	 * flags false. The null checks in the settings methods and the Boolean getters are written for
	 * this state.
	 */
	public ResellerDTO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getEpgSQLiteDatabaseVersion() {
		return epgSQLiteDatabaseVersion;
	}

	public void setEpgSQLiteDatabaseVersion(long epgSQLiteDatabaseVersion) {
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

	public Boolean getAllowInfinityLoop() {
		return allowInfinityLoop;
	}

	public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
		this.allowInfinityLoop = allowInfinityLoop;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<ResellerInfoDTO> getInfos() {
		return infos;
	}

	public void setInfos(List<ResellerInfoDTO> infos) {
		this.infos = infos;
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

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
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

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	public String getYoutubePlaylistId() {
		return youtubePlaylistId;
	}

	public void setYoutubePlaylistId(String youtubePlaylistId) {
		this.youtubePlaylistId = youtubePlaylistId;
	}

	public void setInsideAdsPlayerIntervalInMinutes(int insideAdsPlayerIntervalInMinutes) {
		this.insideAdsPlayerIntervalInMinutes = insideAdsPlayerIntervalInMinutes;
	}

	/**
	 * isRestrictUserRegistrationFromApp and getRestrictUserRegistrationFromApp read the same
	 * field, which setRestrictUserRegistrationFromApp sets.
	 */
	public boolean isRestrictUserRegistrationFromApp() {
		return restrictUserRegistrationFromApp;
	}

	/**
	 * The STB variant is a separate field, set only by its own setter and independent of the flag
	 * above.
	 */
	public boolean isRestrictUserRegistrationFromAppSTB() {
		return restrictUserRegistrationFromAppSTB;
	}

	public void setRestrictUserRegistrationFromAppSTB(
			boolean restrictUserRegistrationFromAppSTB) {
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

	public String getAutoSignInPassword() {
		return autoSignInPassword;
	}

	public void setAutoSignInPassword(String autoSignInPassword) {
		this.autoSignInPassword = autoSignInPassword;
	}

	/**
	 * Builds a new list on every call from the settings that have no parent id, wrapping each in a
	 * new AppSetting and keeping the source order. For example, settings A (parent null), B
	 * (parent the fixed id used in getSettingSettings) and C (parent null) give [A, C]. The result
	 * is empty, never null, when there are no settings.
	 */
	public List<AppSetting> getMenuAppSettings() {
		List<AppSetting> menuList = new ArrayList<>();
		List<AppSettingDTO> appSettings = getAppSettings();
		// This guard lets a bean whose settings were never set return an empty menu instead of
		// iterating over null.
		if (appSettings != null && !appSettings.isEmpty()) {
			for (AppSettingDTO appSetting : appSettings) {
				if (appSetting.getParentSettingId() == null) {
					menuList.add(new AppSetting(appSetting));
				}
			}
		}
		return menuList;
	}

	/**
	 * Collects the settings whose parent id equals one fixed id, in source order, each wrapped in
	 * a new AppSetting. Settings with no parent or a different parent are skipped, so in the A, B,
	 * C example only B is returned. The list is empty, not null, when there are no settings.
	 */
	public List<AppSetting> getSettingSettings() {
		List<AppSetting> settingsList = new ArrayList<>();
		List<AppSettingDTO> appSettings = getAppSettings();
		if (appSettings != null && !appSettings.isEmpty()) {
			for (AppSettingDTO appSetting : appSettings) {
				// The null test comes first because top-level settings carry a null parent id, and
				// calling equals on it would throw. The comparison is an exact, case-sensitive
				// string match.
				if (appSetting.getParentSettingId() != null && appSetting.getParentSettingId().equals("559ff7ade4b0d0aff40888db"))
					settingsList.add(new AppSetting(appSetting));
			}
		}
		return settingsList;
	}

	public List<YoutubeVideos> getYoutubeVideos() {
		return youtubeVideos;
	}

	public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
		this.youtubeVideos = youtubeVideos;
	}

	public int getInsideAdsPlayerIntervalInMinutes() {
		return insideAdsPlayerIntervalInMinutes;
	}

	public boolean getRestrictUserRegistrationFromApp() {
		return restrictUserRegistrationFromApp;
	}

	public void setRestrictUserRegistrationFromApp(boolean restrictUserRegistrationFromApp) {
		this.restrictUserRegistrationFromApp = restrictUserRegistrationFromApp;
	}

	/**
	 * Gives the same result as isHideSearchBar: null, meaning never set, reads as false.
	 */
	public boolean getHideSearchBar() {
		return hideSearchBar == null ? false : hideSearchBar;
	}

	public void setHideSearchBar(boolean hideSearchBar) {
		this.hideSearchBar = hideSearchBar;
	}

	public String getYoutubeCategoryView() {
		return youtubeCategoryView;
	}

	public void setYoutubeCategoryView(String youtubeCategoryView) {
		this.youtubeCategoryView = youtubeCategoryView;
	}

	public boolean isHideSearchBar() {
		return hideSearchBar == null ? false : hideSearchBar;
	}

	public boolean isShowBannerAds() {
		return showBannerAds;
	}

	public void setShowBannerAds(boolean showBannerAds) {
		this.showBannerAds = showBannerAds;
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

	public boolean isShowVodTitle() {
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

	public String getPrivacyURL() {
		return privacyURL;
	}

	public void setPrivacyURL(String privacyURL) {
		this.privacyURL = privacyURL;
	}

	public String getTermsOfUseURL() {
		return termsOfUseURL;
	}

	public void setTermsOfUseURL(String termsOfUseURL) {
		this.termsOfUseURL = termsOfUseURL;
	}

	public boolean isShowShopButtonInVods() {
		return showShopButtonInVods;
	}

	public void setShowShopButtonInVods(boolean showShopButtonInVods) {
		this.showShopButtonInVods = showShopButtonInVods;
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public boolean isShowMessageForVaucher() {
		return showMessageForVaucher;
	}

	public void setShowMessageForVaucher(boolean showMessageForVaucher) {
		this.showMessageForVaucher = showMessageForVaucher;
	}

	public boolean isEnableFeaturedContentScroll() {
		return enableFeaturedContentScroll;
	}

	public void setEnableFeaturedContentScroll(boolean enableFeaturedContentScroll) {
		this.enableFeaturedContentScroll = enableFeaturedContentScroll;
	}

	public boolean isShowSelfieAdsIcon() {
		return showSelfieAdsIcon;
	}

	public void setShowSelfieAdsIcon(boolean showSelfieAdsIcon) {
		this.showSelfieAdsIcon = showSelfieAdsIcon;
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

	public String getAppLayoutCategoryType() {
		return appLayoutCategoryType;
	}

	public void setAppLayoutCategoryType(String appLayoutCategoryType) {
		this.appLayoutCategoryType = appLayoutCategoryType;
	}

	/**
	 * Null reads as false. setShowInsideChat accepts null, which returns the flag to that unset
	 * state.
	 */
	public boolean isShowInsideChat() {
		return showInsideChat == null ? false : showInsideChat;
	}

	public void setShowInsideChat(Boolean showInsideChat) {
		this.showInsideChat = showInsideChat;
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
	 * Returned as stored; this class never compares it with the current time.
	 */
	public long getExpirationMilis() {
		return expirationMilis;
	}

	public void setExpirationMilis(long expirationMilis) {
		this.expirationMilis = expirationMilis;
	}

	/**
	 * Declared to return Boolean but never returns null, because an unset field reads as false.
	 * Callers can unbox the result directly.
	 */
	public Boolean getHasLeftNavigationDrawer() {
		return hasLeftNavigationDrawer == null ? false : hasLeftNavigationDrawer;
	}

	/**
	 * Accepts null, which puts the field back in the unset state that the getter reports as false.
	 */
	public void setHasLeftNavigationDrawer(Boolean hasLeftNavigationDrawer) {
		this.hasLeftNavigationDrawer = hasLeftNavigationDrawer;
	}

	public String getTopRightMenuIconColor() {
		return topRightMenuIconColor;
	}

	public void setTopRightMenuIconColor(String topRightMenuIconColor) {
		this.topRightMenuIconColor = topRightMenuIconColor;
	}

	/**
	 * A free string; nothing here checks it against POSITION_BOTTOM_RIGHT or POSITION_TOP_CENTER.
	 */
	public String getFloatingPlayerPosition() {
		return floatingPlayerPosition;
	}

	public void setFloatingPlayerPosition(String floatingPlayerPosition) {
		this.floatingPlayerPosition = floatingPlayerPosition;
	}

	/**
	 * Reads 0 until set, and no range is enforced here.
	 */
	public int getFloatingPlayerSize() {
		return floatingPlayerSize;
	}

	public void setFloatingPlayerSize(int floatingPlayerSize) {
		this.floatingPlayerSize = floatingPlayerSize;
	}

	public String getShareMessageInsideGame() {
		return shareMessageInsideGame;
	}

	public void setShareMessageInsideGame(String shareMessageInsideGame) {
		this.shareMessageInsideGame = shareMessageInsideGame;
	}
}
