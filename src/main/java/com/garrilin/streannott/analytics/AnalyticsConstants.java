/*
 * Holds the fixed strings used for analytics: event names, screen names, login values, bundle
 * keys, action values and content types. Each KEY_ constant has a matching append method in
 * FirebaseAnalyticsBundleBuilder, which imports this class statically and uses the key as the
 * bundle parameter name. Changing a value changes the string that is sent, not just the constant,
 * so every event, screen or parameter built from it is renamed from then on.
 */
package com.garrilin.streannott.analytics;

public class AnalyticsConstants {

    //events
    public static final String EVENT_WATCHED_TV_PROGRAM = "WatchedTvProgram";
    /**
     * Event values are PascalCase with no spaces, and some differ from the constant name. For
     * example, EVENT_ADD_SHARE_CONTENT is ShareContent and EVENT_CONTENT_CHANNEL is PlayChannel,
     * so search by value, not by name, when tracing an event.
     */
    public static final String EVENT_LOGIN_SUCCESS = "LoginSuccess";
    public static final String EVENT_LOGIN_ERROR = "LoginError";
    public static final String EVENT_BUY_MOVIE_SUCCESS = "BuyMovieSuccess";
    public static final String EVENT_BUY_MOVIE_ERROR = "BuyMovieError";
    public static final String EVENT_BUY_SERVICE_SUCCESS = "BuyServiceSuccess";
    public static final String EVENT_BUY_SERVICE_ERROR = "BuyServiceError";
    public static final String EVENT_LOGOUT = "Logout";
    public static final String EVENT_OPEN_CATEGORY = "OpenCategory";
    public static final String EVENT_SEND_MESSAGE_CHAT = "SendMessageChat";
    public static final String EVENT_SEND_MESSAGE_COMMENT = "SendMessageComment";
    public static final String EVENT_ADD_SHARE_CONTENT = "ShareContent";
    public static final String EVENT_ADD_FAVORITES = "AddFavorites";
    public static final String EVENT_OPEN_SCREEN = "OpenScreen";
    public static final String EVENT_OPEN_NEWS = "OpenNews";
    public static final String EVENT_CONTENT_EVENT = "ContentEvent";
    public static final String EVENT_CONTENT_CHANNEL = "PlayChannel";
    public static final String EVENT_CONTENT_RADIO = "PlayRadio";
    public static final String EVENT_CONTENT_VOD = "PlayVOD";
    public static final String EVENT_CONTENT_VOD_TRAILER = "PlayVODTrailer";
    public static final String EVENT_CONTENT_INSIDE_AD = "PlayInsideAd";
    public static final String EVENT_CONTENT_YOUTUBE = "PlayYoutube";
    /**
     * Same text as CONTENT_TYPE_PROGRAM; strings in different groups may repeat.
     */
    public static final String EVENT_CONTENT_PROGRAM = "Program";
    public static final String EVENT_DEEP_LINK_NOTIFICATION = "DeepLinkNotification";
    public static final String EVENT_DEEP_LINK_URL = "DeepLinkURL";
    public static final String EVENT_VOD = "VOD";
    public static final String EVENT_LEARN_MORE = "LearnMore";
    public static final String EVENT_START_INSIDE_LIVE = "StartInsideLiveEvent";
    public static final String EVENT_CLICK_BANNER = "ClickBanner";
    public static final String EVENT_UPLOADED_SELFIE_AD = "UploadedSelfieAd";
    public static final String EVENT_CASH_OUT_SELFIE_ADS = "CashOutSelfieAds";

    //screens
    public static final String SCREEN_SOCIAL_LOGIN = "Social Login";
    /**
     * Screen values mix spaced and joined forms, such as Terms of Use beside ChannelList, and must
     * be matched exactly as written.
     */
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_REGISTER = "Register";
    public static final String SCREEN_EPG = "EPG";
    public static final String SCREEN_CHANNEL_LIST = "ChannelList";
    public static final String SCREEN_RADIOS = "Radios";
    public static final String SCREEN_MOVIES = "Movies";
    public static final String SCREEN_MOVIE = "Movie";
    public static final String SCREEN_SHOP = "Shop";
    public static final String SCREEN_SERVICES= "Services";
    public static final String SCREEN_MULTISCREEN_CODE = "Multiscreen Code";
    public static final String SCREEN_LANGUAGES = "Languages";
    public static final String SCREEN_MY_PROFILE = "My Profile";
    public static final String SCREEN_TERMS_OF_USE = "Terms of Use";
    public static final String SCREEN_PRIVACY = "Privacy";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_SELFIE_ADS = "Selfie Ads";
    public static final String SCREEN_SELFIE_ADS_LIBRARY = "Selfie Ads Library";
    public static final String SCREEN_LINK_SOCIAL_MEDIA_ACCOUNT = "Link Social Media Account";
    public static final String SCREEN_CELLULAR_DATA_USAGE = "Cellular Data Usage";
    public static final String SCREEN_INSTRUCTIONS = "Instructions";
    public static final String SCREEN_INBOX = "Inbox";
    public static final String SCREEN_CHAT = "Chat";
    public static final String SCREEN_PLAYER = "Player";
    public static final String SCREEN_WEB = "Web";
    public static final String SCREEN_YOUTUBE_TV = "YoutubeTV";
    /**
     * Same text as VALUE_TWITTER.
     */
    public static final String SCREEN_TWITTER = "Twitter";
    public static final String SCREEN_SPLASH = "Splash";
    public static final String SCREEN_MAIN_LAYOUT = "MainLayout";
    /**
     * Holds the same string as SCREEN_MAIN_LAYOUT, so a bundle built with either constant carries
     * MainLayout.
     */
    public static final String SCREEN_MAIN_SUB_LAYOUT = "MainLayout";
    public static final String SCREEN_MENU = "Menu";

    //values
    public static final String VALUE_SKIP_LOGIN = "SkipLogin";
    /**
     * These are values rather than keys: the builder stores whichever string it is given, so they
     * take effect only when passed to an append method.
     */
    public static final String VALUE_FACEBOOK = "Facebook";
    public static final String VALUE_TWITTER = "Twitter";
    public static final String VALUE_GMAIL = "Gmail";
    public static final String VALUE_EMAIL = "Email";
    public static final String VALUE_AMAZON = "Amazon";



    //keys
    public static final String KEY_SCREEN = "Screen";
    public static final String KEY_CATEGORY_ID = "CategoryId";
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_BANNER_ID = "BannerId";
    public static final String KEY_BANNER_NAME = "BannerName";
    public static final String KEY_SERVICE_ID = "ServiceId";
    public static final String KEY_SERVICE_NAME = "ServiceName";
    public static final String KEY_CHANNEL_ID = "ChannelId";
    public static final String KEY_CHANNEL_NAME = "ChannelName";
    public static final String KEY_CONTENT_TYPE = "ContentType";
    /**
     * Keys are case-sensitive, and this value ends in upper-case ID while others such as
     * CategoryId end in Id, so the two spellings would be separate parameters.
     */
    public static final String KEY_CONTENT_ID = "ContentID";
    /**
     * Id and Type carry no content prefix, so the same two keys can be reused across unrelated
     * events.
     */
    public static final String KEY_ID = "Id";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_CLICK_ACTION_URL = "ClickActionURL";
    public static final String KEY_CONTENT_NAME = "ContentName";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_NEWS_TITLE = "NewsTitle";
    public static final String KEY_VOD_ID = "VodId";
    public static final String KEY_VOD_NAME = "VodName";
    public static final String KEY_LOGIN_TYPE = "LoginType";
    public static final String KEY_ACTION = "Action";

    /**
     * These are plain values, not keys; appendAction stores whichever string it is given under
     * Action.
     */
    public static final String ACTION_REQUEST = "Request";
    public static final String ACTION_SUCCESS = "Success";
    public static final String ACTION_ERROR = "Error";

    /**
     * Content type values use mixed styles, including an underscore in Inside_ad and a space in
     * VOD trailer; appendContentType stores them unchanged under ContentType.
     */
    public static final String CONTENT_TYPE_CHANNEL = "Channel";
    public static final String CONTENT_TYPE_EXTERNAL_URL = "ExternalURL";
    public static final String CONTENT_TYPE_YOUTUBE = "Youtube";
    public static final String CONTENT_TYPE_INSIDE_AD = "Inside_ad";
    public static final String CONTENT_TYPE_PROGRAM = "Program";
    public static final String CONTENT_TYPE_RADIO = "Radio";
    public static final String CONTENT_TYPE_VOD = "VOD trailer";
    public static final String CONTENT_TYPE_INTERNAL_URL = "InternalURL";
    public static final String CONTENT_TYPE_PLAY_MEDIA = "PlayMedia";
}
