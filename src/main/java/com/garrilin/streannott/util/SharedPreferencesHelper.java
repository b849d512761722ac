package com.garrilin.streannott.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.ServerTime;
import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.AppSettingDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PollDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.oauth.Token;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's persistent state, kept in the application's "contentPreferences" file. Objects are
 * stored as Gson JSON and parsed again on every read, so callers always get a fresh copy.
 */
public class SharedPreferencesHelper {

    private static final String USER = "user";
    private static final String USER_SERVICES = "userServices";
    private static final String RESELLER_FULL = "resellerFull";
    private static final String RESELLER_BASIC = "resellerBasic";
    private static final String APPLICATION_LAYOUT = "applicationLayout";
    private static final String TAB_LAYOUT_CONTENT = "tabLayoutContent";
    private static final String TAB_LAYOUT_VERSION = "tabLayoutVersion";
    private static final String DEVICE = "device";
    private static final String DEVICE_ID = "deviceId";
    private static final String SIGNATURE = "signature";
    private static final String SEND_DEVICE = "sendDevice";
    private static final String SEND_DEVICE_TIME = "sendDeviceTime";
    private static final String FCM_TOKEN = "fcmToken";
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN_TIME = "refreshTokenTime";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String LOGGED_WITH_SKIP = "loggedWithSkip";
    private static final String INSIDE_CHAT_TERMS_ACCEPTED = "insideChatTermsOfUseAccepted";
    private static final String SELECTED_LANGUAGE = "selectedLanguage";
    private static final String EPG_VERSION = "epgVersion";
    private static final String LAST_SYNC_TIME = "lastSyncTime";
    private static final String SERVER_TIME_DIFFERENCE = "serverTimeDifference";
    private static final String TO_REVERT_USER = "toRevertUser";
    private static final String UNREAD_NOTIFICATIONS = "unreadNotifications";
    private static final String NOTIFICATION_LAST_SYNC_TIME = "notificationLastSyncTime";
    private static final String POLLS = "polls";
    private static final String DEBUG_MODE = "debugMode";
    private static final String LAST_KNOWN_ADDRESS = "lastKnownAddress";
    private static final String LAST_KNOWN_COUNTRY = "lastKnownCountry";
    private static final String LAST_KNOWN_CITY = "lastKnownCity";
    private static final String LAST_KNOWN_LATITUDE = "lastKnownLatitude";
    private static final String LAST_KNOWN_LONGITUDE = "lastKnownLongitude";
    private static final String LAST_KNOWN_LOCATION_TIME = "lastKnownLocationTime";
    private static final String LAST_PLAYED_AD_TIME = "lastPlayedAdTime";
    private static final String MAIN_LAYOUT_ITEM_WIDTH = "mainLayoutItemWidth";
    private static final String MAIN_LAYOUT_ITEM_HEIGHT = "mainLayoutItemHeight";
    private static final String LAST_PLAYED_FEATURED = "lastPlayedFeatured";
    private static final String LAST_PLAYED_TYPE = "lastPlayedType";
    private static final String LAST_PLAYED_CHANNEL = "lastPlayedChannel";
    private static final String LAST_CATEGORY_CONTENT = "lastCategoryContent";
    private static final String FLOATING_PLAYER_CONTENT = "floatingPlayerContent";
    private static final String FLOATING_PLAYER_CONTENT_TYPE = "floatingPlayerContentType";
    private static final String USE_CELLULAR_DATA_FOR_PLAYBACK = "useCellularDataForPlayback";
    private static final String STREAMING_RADIO_ID = "streamingRadioId";
    private static final String ACTUAL_EVENT = "actualEvent";
    private static final String MY_TICKETS = "myTickets";
    private static final String REFERRER = "referrer";
    private static final String REFERRER_FOR_EVENT = "referrerForEvent_";

    private static final Gson gson = new Gson();

    //region storage

    private static SharedPreferences prefs() {
        return AppController.getInstance().getContentSharedPreferences();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("contentPreferences", Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * Stores the object as JSON; null removes the key.
     */
    private static void putObject(String key, Object object) {
        if (object == null) {
            prefs().edit().remove(key).apply();
        } else {
            putString(key, gson.toJson(object));
        }
    }

    /**
     * @return the stored object, or null when nothing (or nothing parseable) is stored
     */
    private static <T> T getObject(String key, Type type) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.logError("SharedPreferencesHelper read " + key, e);
            return null;
        }
    }

    //endregion

    //region user and services

    public static UserDTO getUser() {
        return getObject(USER, UserDTO.class);
    }

    public static void putUser(UserDTO user) {
        putObject(USER, user);
    }

    public static void saveUser(UserDTO user) {
        putUser(user);
    }

    /**
     * @return the stored user's id, or null when no user is stored
     */
    public static String getUserId() {
        UserDTO user = getUser();
        return user != null ? user.getId() : null;
    }

    public static UserServicesDTO getUserServicesDTO() {
        return getObject(USER_SERVICES, UserServicesDTO.class);
    }

    /**
     * null removes the stored services.
     */
    public static void putUserServices(UserServicesDTO userServices) {
        putObject(USER_SERVICES, userServices);
    }

    //endregion

    //region reseller and layouts

    public static ResellerDTO getFullReseller() {
        return getObject(RESELLER_FULL, ResellerDTO.class);
    }

    public static void putResellerFull(ResellerDTO reseller) {
        putObject(RESELLER_FULL, reseller);
    }

    public static BasicResellerDTO getResellerBasic() {
        return getObject(RESELLER_BASIC, BasicResellerDTO.class);
    }

    public static void putResellerBasic(BasicResellerDTO reseller) {
        putObject(RESELLER_BASIC, reseller);
    }

    public static ApplicationLayoutDTO getApplicationLayout() {
        return getObject(APPLICATION_LAYOUT, ApplicationLayoutDTO.class);
    }

    public static void putApplicationLayout(ApplicationLayoutDTO applicationLayout) {
        putObject(APPLICATION_LAYOUT, applicationLayout);
    }

    public static TabLayoutContent getTabLayoutContent() {
        return getObject(TAB_LAYOUT_CONTENT, TabLayoutContent.class);
    }

    public static void setTabLayoutContent(TabLayoutContent tabLayoutContent) {
        putObject(TAB_LAYOUT_CONTENT, tabLayoutContent);
    }

    /**
     * @return the stored tab layout version, 0 when none is stored
     */
    public static int getTabLayoutVersion() {
        return getInt(TAB_LAYOUT_VERSION);
    }

    public static void putTabLayoutVersion(int version) {
        putInt(TAB_LAYOUT_VERSION, version);
    }

    /**
     * The reseller's settings decide which content sections exist. Each section is present when the
     * full reseller has an app setting with the section's tag.
     */
    public static boolean haveMoviesSettings() {
        return haveSetting("movies");
    }

    public static boolean haveTvShowsSettings() {
        return haveSetting("tvshows");
    }

    public static boolean haveVodSettings() {
        return haveSetting("VOD");
    }

    public static boolean haveTvNewsSettings() {
        return haveSetting("tvnews");
    }

    public static boolean haveShopSettings() {
        return haveSetting("shop");
    }

    private static boolean haveSetting(String tag) {
        ResellerDTO reseller = getFullReseller();
        if (reseller == null || reseller.getAppSettings() == null) {
            return false;
        }
        for (AppSettingDTO setting : reseller.getAppSettings()) {
            if (tag.equals(setting.getTag())) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region device

    public static Device getDevice() {
        return getObject(DEVICE, Device.class);
    }

    public static void putDevice(Device device) {
        putObject(DEVICE, device);
    }

    public static String getDeviceId() {
        return getString(DEVICE_ID, null);
    }

    public static void putDeviceId(String deviceId) {
        putString(DEVICE_ID, deviceId);
    }

    public static String getSignature() {
        return getString(SIGNATURE, null);
    }

    public static void putSignature(String signature) {
        putString(SIGNATURE, signature);
    }

    /**
     * Whether the device is registered with the server.
     */
    public static boolean isSentDevice() {
        return getBoolean(SEND_DEVICE, false);
    }

    public static void setSendDevice(boolean sent) {
        putBoolean(SEND_DEVICE, sent);
    }

    public static long getSentDeviceTime() {
        return getLong(SEND_DEVICE_TIME);
    }

    public static void putSendDeviceTime(long time) {
        putLong(SEND_DEVICE_TIME, time);
    }

    public static String getFCMToken() {
        return getString(FCM_TOKEN, null);
    }

    public static void setFCMToken(String token) {
        putString(FCM_TOKEN, token);
    }

    //endregion

    //region tokens and credentials

    public static Token getToken() {
        return getObject(TOKEN, Token.class);
    }

    public static void putToken(Token token) {
        putObject(TOKEN, token);
    }

    /**
     * @return the bare access token, or null when not logged in
     */
    public static String getAccessToken() {
        Token token = getToken();
        return token != null ? token.getAccess_token() : null;
    }

    /**
     * @return the Authorization header value, e.g. "Bearer abc", or null when not logged in
     */
    public static String getFullAccessToken() {
        Token token = getToken();
        if (token == null) {
            return null;
        }
        String type = token.getToken_type() != null ? token.getToken_type() : "Bearer";
        return type + " " + token.getAccess_token();
    }

    /**
     * @return the "hz-id" header value: the server id of this registered device, or null before the
     * device is registered
     */
    public static String getXAuthToken() {
        Device device = getDevice();
        return device != null ? device.getId() : null;
    }

    public static long getRefreshTokenTime() {
        return getLong(REFRESH_TOKEN_TIME);
    }

    /**
     * Records now as the time of the last token refresh.
     */
    public static void setRefreshTokenTime() {
        putLong(REFRESH_TOKEN_TIME, System.currentTimeMillis());
    }

    /**
     * @return the stored username, "" when none is stored
     */
    public static String getUsername() {
        return getString(USERNAME, "");
    }

    public static void putUsername(String username) {
        putString(USERNAME, username);
    }

    /**
     * @return the stored password, "" when none is stored
     */
    public static String getPassword() {
        return getString(PASSWORD, "");
    }

    public static void putPassword(String password) {
        putString(PASSWORD, password);
    }

    /**
     * Whether the user skipped login and uses the app as a guest.
     */
    public static boolean getLoggedWithSkip() {
        return getBoolean(LOGGED_WITH_SKIP, false);
    }

    public static void putLoggedWithSkip(boolean loggedWithSkip) {
        putBoolean(LOGGED_WITH_SKIP, loggedWithSkip);
    }

    public static boolean isInsideChatTermsOfUseAccepted() {
        return getBoolean(INSIDE_CHAT_TERMS_ACCEPTED, false);
    }

    public static void putInsideChatTermsOfUseAccepted(boolean accepted) {
        putBoolean(INSIDE_CHAT_TERMS_ACCEPTED, accepted);
    }

    /**
     * Forgets everything that belongs to the logged-in user, the password included. Device,
     * language, reseller basics, EPG and the typed username stay.
     */
    public static void logOut() {
        prefs().edit()
                .remove(TOKEN)
                .remove(PASSWORD)
                .remove(REFRESH_TOKEN_TIME)
                .remove(USER)
                .remove(USER_SERVICES)
                .remove(RESELLER_FULL)
                .remove(APPLICATION_LAYOUT)
                .remove(TAB_LAYOUT_CONTENT)
                .remove(TAB_LAYOUT_VERSION)
                .remove(LOGGED_WITH_SKIP)
                .remove(SEND_DEVICE)
                .remove(SEND_DEVICE_TIME)
                .remove(SIGNATURE)
                .remove(LAST_SYNC_TIME)
                .remove(TO_REVERT_USER)
                .remove(UNREAD_NOTIFICATIONS)
                .remove(NOTIFICATION_LAST_SYNC_TIME)
                .remove(LAST_PLAYED_FEATURED)
                .remove(LAST_PLAYED_TYPE)
                .remove(LAST_PLAYED_CHANNEL)
                .remove(LAST_CATEGORY_CONTENT)
                .remove(FLOATING_PLAYER_CONTENT)
                .remove(FLOATING_PLAYER_CONTENT_TYPE)
                .remove(ACTUAL_EVENT)
                .remove(MY_TICKETS)
                .apply();
    }

    //endregion

    //region language

    /**
     * @return the selected language's upper-case code (e.g. "EN"), "" when none is selected
     */
    public static String getSelectedLanguage() {
        return getString(SELECTED_LANGUAGE, "");
    }

    /**
     * Same as getSelectedLanguage(), for callers that run before the application is created.
     */
    public static String getSelectedLanguage(Context context) {
        return prefs(context).getString(SELECTED_LANGUAGE, "");
    }

    public static void putSelectedLanguage(String languageCode) {
        putString(SELECTED_LANGUAGE, languageCode);
    }

    //endregion

    //region sync state

    public static long getEpgVersion() {
        return getLong(EPG_VERSION);
    }

    public static void putEpgVersion(long epgVersion) {
        putLong(EPG_VERSION, epgVersion);
    }

    public static long getLastSyncTime() {
        return getLong(LAST_SYNC_TIME);
    }

    public static void putLastSyncTime(long time) {
        putLong(LAST_SYNC_TIME, time);
    }

    /**
     * Stores the server clock minus the device clock, in ms.
     */
    public static void putServerTimeDifference(ServerTime serverTime) {
        putLong(SERVER_TIME_DIFFERENCE, serverTime.getServerTime() - System.currentTimeMillis());
    }

    public static boolean getToRevertUser() {
        return getBoolean(TO_REVERT_USER, false);
    }

    public static void putToRevertUser(boolean toRevertUser) {
        putBoolean(TO_REVERT_USER, toRevertUser);
    }

    /**
     * Stores how many of the fetched notifications are unread, and now as the notification sync
     * time.
     */
    public static void setUnreadNotifications(List<NotificationDTO> notifications) {
        int unread = 0;
        if (notifications != null) {
            for (NotificationDTO notification : notifications) {
                if ("unread".equals(notification.getStatus())) {
                    unread++;
                }
            }
        }
        prefs().edit()
                .putInt(UNREAD_NOTIFICATIONS, unread)
                .putLong(NOTIFICATION_LAST_SYNC_TIME, System.currentTimeMillis())
                .apply();
    }

    public static int getUnreadNotifications() {
        return getInt(UNREAD_NOTIFICATIONS);
    }

    public static long getNotificationLastSyncTime() {
        return getLong(NOTIFICATION_LAST_SYNC_TIME);
    }

    /**
     * The reseller's polls; null removes them.
     */
    public static void putPolls(List<PollDTO> polls) {
        putObject(POLLS, polls);
    }

    /**
     * @return the stored polls (all types; callers pick the registration ones), or null
     */
    public static List<PollDTO> getRegistrationPolls() {
        return getObject(POLLS, new TypeToken<List<PollDTO>>() {
        }.getType());
    }

    /**
     * Whether the tab layout should include the items marked for developers.
     */
    public static boolean getDebugMode() {
        return getBoolean(DEBUG_MODE, false);
    }

    static void putDebugMode(boolean debugMode) {
        putBoolean(DEBUG_MODE, debugMode);
    }

    //endregion

    //region user's content (from the stored user services)

    public static List<ChannelDTO> getChannels() {
        UserServicesDTO services = getUserServicesDTO();
        return services != null ? services.getChannels() : null;
    }

    public static List<RadioDTO> getRadios() {
        UserServicesDTO services = getUserServicesDTO();
        return services != null ? services.getRadios() : null;
    }

    public static List<VideoOnDemandDTO> getVods() {
        UserServicesDTO services = getUserServicesDTO();
        return services != null ? services.getVods() : null;
    }

    public static List<VideoOnDemandDTO> getNews() {
        UserServicesDTO services = getUserServicesDTO();
        return services != null ? services.getNews() : null;
    }

    /**
     * @return the user's VODs keyed by id (empty when there are none)
     */
    public static HashMap<String, VideoOnDemandDTO> getVodsMap() {
        HashMap<String, VideoOnDemandDTO> map = new HashMap<>();
        List<VideoOnDemandDTO> vods = getVods();
        if (vods != null) {
            for (VideoOnDemandDTO vod : vods) {
                map.put(vod.getId(), vod);
            }
        }
        return map;
    }

    /**
     * @return the user's VODs grouped by category id, or null
     */
    public static Map<String, List<VideoOnDemandDTO>> getVodsCategories() {
        UserServicesDTO services = getUserServicesDTO();
        return services != null ? services.getCategoryVods() : null;
    }

    public static ChannelDTO getChannelById(String id) {
        List<ChannelDTO> channels = getChannels();
        if (channels != null && id != null) {
            for (ChannelDTO channel : channels) {
                if (id.equals(channel.getId())) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * @return the user's first channel, or null when there is none
     */
    public static Channel getFirstChannel() {
        List<ChannelDTO> channels = getChannels();
        if (channels != null && !channels.isEmpty()) {
            return new Channel(channels.get(0));
        }
        return null;
    }

    public static RadioDTO getRadioById(String id) {
        List<RadioDTO> radios = getRadios();
        if (radios != null && id != null) {
            for (RadioDTO radio : radios) {
                if (id.equals(radio.getId())) {
                    return radio;
                }
            }
        }
        return null;
    }

    public static VideoOnDemandDTO getVodById(String id) {
        return findVod(getVods(), id);
    }

    public static VideoOnDemandDTO getNewsById(String id) {
        return findVod(getNews(), id);
    }

    private static VideoOnDemandDTO findVod(List<VideoOnDemandDTO> vods, String id) {
        if (vods != null && id != null) {
            for (VideoOnDemandDTO vod : vods) {
                if (id.equals(vod.getId())) {
                    return vod;
                }
            }
        }
        return null;
    }

    public static ShowDTO getShowById(String id) {
        UserServicesDTO services = getUserServicesDTO();
        if (services != null && services.getShows() != null && id != null) {
            for (ShowDTO show : services.getShows()) {
                if (id.equals(show.getId())) {
                    return show;
                }
            }
        }
        return null;
    }

    /**
     * @param id the entry's content id
     */
    public static YoutubeVideos getYoutubeVideoById(String id) {
        UserServicesDTO services = getUserServicesDTO();
        if (services != null && services.getYoutubeVideos() != null && id != null) {
            for (YoutubeVideos video : services.getYoutubeVideos()) {
                if (id.equals(video.getId())) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * @param youtubeId the video's (or playlist's) YouTube id
     */
    public static YoutubeVideos getYoutubeVideoByYoutubeId(String youtubeId) {
        UserServicesDTO services = getUserServicesDTO();
        if (services != null && services.getYoutubeVideos() != null && youtubeId != null) {
            for (YoutubeVideos video : services.getYoutubeVideos()) {
                if (youtubeId.equals(video.getYoutubeId())) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * Looks the banner up in the full reseller's banners.
     */
    public static BannerDTO getBannerById(String id) {
        ResellerDTO reseller = getFullReseller();
        if (reseller != null && reseller.getBanners() != null && id != null) {
            for (BannerDTO banner : reseller.getBanners()) {
                if (id.equals(banner.getId())) {
                    return banner;
                }
            }
        }
        return null;
    }

    /**
     * @return whether the content id is among the user's purchased content
     */
    public static boolean movieIsPurchased(String id) {
        UserServicesDTO services = getUserServicesDTO();
        return services != null && services.getPurchasedContent() != null && id != null
                && services.getPurchasedContent().contains(id);
    }

    public static boolean showIsPurchased(Show show) {
        return show != null && movieIsPurchased(show.getId());
    }

    //endregion

    //region location

    public static void putLastKnownAddress(String address) {
        putString(LAST_KNOWN_ADDRESS, address);
    }

    public static void pulLastKnownCountry(String country) {
        putString(LAST_KNOWN_COUNTRY, country);
    }

    public static String getLastKnownCountry() {
        return getString(LAST_KNOWN_COUNTRY, null);
    }

    public static void putLastKnownCity(String city) {
        putString(LAST_KNOWN_CITY, city);
    }

    public static String getLastKnownCity() {
        return getString(LAST_KNOWN_CITY, null);
    }

    public static void putLastKnownLatitude(float latitude) {
        putFloat(LAST_KNOWN_LATITUDE, latitude);
    }

    public static void putLastKnownLongitude(float longitude) {
        putFloat(LAST_KNOWN_LONGITUDE, longitude);
    }

    public static void putLastKnownLocationTime(long time) {
        putLong(LAST_KNOWN_LOCATION_TIME, time);
    }

    public static long getLastKnownLocationTime() {
        return getLong(LAST_KNOWN_LOCATION_TIME);
    }

    //endregion

    //region playback state

    public static void putLastPlayedAdTime(long time) {
        putLong(LAST_PLAYED_AD_TIME, time);
    }

    public static int getMainLayoutItemWidth() {
        return getInt(MAIN_LAYOUT_ITEM_WIDTH);
    }

    public static void putMainLayoutItemWidth(int width) {
        putInt(MAIN_LAYOUT_ITEM_WIDTH, width);
    }

    public static int getMainLayoutItemHeight() {
        return getInt(MAIN_LAYOUT_ITEM_HEIGHT);
    }

    public static void putMainLayoutItemHeight(int height) {
        putInt(MAIN_LAYOUT_ITEM_HEIGHT, height);
    }

    /**
     * The continue-watching item.
     */
    public static FeaturedContentDTO getLastPlayedFeatured() {
        return getObject(LAST_PLAYED_FEATURED, FeaturedContentDTO.class);
    }

    public static void putLastPlayedFeatured(FeaturedContentDTO featuredContent) {
        putObject(LAST_PLAYED_FEATURED, featuredContent);
    }

    /**
     * @return the class of the last played item (Channel, Radio or VideoOnDemand), or null
     */
    public static Class getLastPlayedType() {
        String className = getString(LAST_PLAYED_TYPE, null);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the last played item read as the given type, or null
     */
    public static Object getLastPlayedChannel(Class type) {
        if (type == null) {
            return null;
        }
        return getObject(LAST_PLAYED_CHANNEL, type);
    }

    /**
     * Stores the last played item (a Channel, Radio or VideoOnDemand) with its class, as the two
     * getters above read them.
     */
    public static void putLastPlayed(Object item) {
        putString(LAST_PLAYED_TYPE, item.getClass().getName());
        putObject(LAST_PLAYED_CHANNEL, item);
    }

    public static void setLastCategoryContent(List<FeaturedContentDTO> content) {
        putObject(LAST_CATEGORY_CONTENT, content);
    }

    /**
     * Stores the floating player's item (a Channel, Radio or VideoOnDemand) as JSON.
     */
    public static void putFloatingPlayerContent(Object content) {
        putObject(FLOATING_PLAYER_CONTENT, content);
    }

    /**
     * @return the floating player's item as JSON, or null
     */
    public static String getFloatingPlayerContent() {
        return getString(FLOATING_PLAYER_CONTENT, null);
    }

    /**
     * @param type "fromChannels", "fromRadio" or "fromVod"
     */
    public static void putFloatingPlayerContentType(String type) {
        putString(FLOATING_PLAYER_CONTENT_TYPE, type);
    }

    /**
     * @return the floating player's item type, "" when none is stored
     */
    public static String getFloatingPlayerContentType() {
        String type = getString(FLOATING_PLAYER_CONTENT_TYPE, "");
        return type != null ? type : "";
    }

    /**
     * Whether playback may use mobile data; allowed until the user turns it off.
     */
    public static boolean getUseCellularDataForPlayback() {
        return getBoolean(USE_CELLULAR_DATA_FOR_PLAYBACK, true);
    }

    public static void putUseCellularDataForPlayback(boolean use) {
        putBoolean(USE_CELLULAR_DATA_FOR_PLAYBACK, use);
    }

    /**
     * @return the id of the radio being streamed, or null
     */
    public static String getStreamingRadioId() {
        return getString(STREAMING_RADIO_ID, null);
    }

    //endregion

    //region events and tickets

    public static void putActualEvent(EventDTO event) {
        putObject(ACTUAL_EVENT, event);
    }

    public static EventDTO getActualEvent() {
        return getObject(ACTUAL_EVENT, EventDTO.class);
    }

    public static void putMyTickets(List<TicketReservation> tickets) {
        putObject(MY_TICKETS, tickets);
    }

    public static List<TicketReservation> getMyTickets() {
        return getObject(MY_TICKETS, new TypeToken<List<TicketReservation>>() {
        }.getType());
    }

    /**
     * @return the referrer the app was installed or opened with, or null
     */
    public static String getReferrer() {
        return getString(REFERRER, null);
    }

    /**
     * Remembers which referrer led to the event; it is looked up by the event id.
     */
    public static void putReferrerForEvent(String referrerId, String eventId) {
        putString(REFERRER_FOR_EVENT + eventId, referrerId);
    }

    public static String getReferrerForEvent(String eventId) {
        return getString(REFERRER_FOR_EVENT + eventId, null);
    }

    //endregion
}
