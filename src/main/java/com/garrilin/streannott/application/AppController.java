/*
 * The application object starts crash reporting, analytics, the cookie store and the in-app chat
 * broadcast receiver when the process starts, and keeps process-wide state in static fields that
 * other code reaches through getInstance(). It lazily builds and caches Retrofit clients for the
 * main backend, a long-timeout variant, a game service, an ad upload service, YouTube and
 * Instagram; resetApiInterface drops most of these caches so the next getter rebuilds them from
 * the current URLs. Building the chat view chains preference checks, FCM token lookup and an AWS
 * key fetch, and the key manager calls back into refresh() when it needs a new key. mInstance is
 * assigned in onCreate, so static helpers that call getInstance() must only run after that.
 */
package com.garrilin.streannott.application;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.zalvomex.insidechat.InsideChatView;
import com.zalvomex.insidechat.aws.AWSKeyManagerSingletone;
import com.zalvomex.insidechat.model.AWSKey;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.InsideChatActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.background.retrofit.ApiInterfaceInstagram;
import com.garrilin.streannott.background.retrofit.ApiInterfaceYoutube;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the key manager's refresh callback; getInsideChatView registers this instance, and
 * refresh() fetches a new key.
 */
public class AppController extends MultiDexApplication implements AWSKeyManagerSingletone.RefreshCallback {
    public static boolean isFloatingPlaying = false;
    private static final String TAG = "AppController";
    private static AppEventsLogger facebookLogger;
    /**
     * One cookie store for the whole process: its policy is set in the static block and onCreate
     * installs it as the JVM default handler.
     */
    private static final CookieManager defaultCookieManager = new CookieManager();
    /**
     * Null until onCreate runs; getInstance() returns this value.
     */
    private static AppController mInstance;
    /**
     * Obtained on the first sendFirebaseAnalyticsLog call rather than at startup.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences contentPreferences;
    /**
     * Static, unlike the other clients, and cleared by resetApiInterface so the next
     * getApiInterface call rebuilds it with the current base URL.
     */
    private static ApiInterface apiInterface;
    /**
     * Holds whichever Retrofit was built most recently by a create method or the Instagram getter;
     * getApiInterfaceRetrofit returns it.
     */
    private Retrofit retrofit;
    private ApiInterface apiInterfaceDelayedTimeout;
    private ApiInterfaceInstagram apiInterfaceInstagram;
    private ApiInterfaceYoutube apiInterfaceYoutube;
    private EpgDatabaseHelper epgDbh;
    private SQLiteDatabase epgDb;
    /**
     * The URL setters below store these with a trailing "/" appended when it is missing.
     */
    private static String serverBaseUrl;
    private static String loadbalancerUrl;
    private static String buyWebUrl;
    private static Tracker mTracker;
    private static boolean insideChatAttached = false;
    /**
     * Read from resources in onCreate; getInsideChatView returns null while it is still null.
     */
    private static String googleApiId;
    private static String insideAdUrl;
    /**
     * Default host, replaced through setYoutubeApiUrl; Retrofit requires a base URL that ends in
     * "/", which the setters guarantee.
     */
    private static String youtubeApiUrl = "https://www.googleapis.com/youtube/v3/";
    private static String insideGameApiUrl = "http://api2.backend.example:8088/api/";
    private static String twitterApiUrl = "https://api.twitter.com/";
    /**
     * Set by activityResumed and cleared by activityPaused; the most recent call decides the
     * value.
     */
    private static boolean activityVisible;
    private ApiInterface insideGameApiInterface;
    private ApiInterface selfieAdApiInterface;

    public static AppEventsLogger getFacebookLogger() {
        return facebookLogger;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    static {
        // Cookies are accepted only when they come from the server that set them.
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Adds the signed-in username under "Username" unless the bundle already has an "OpenScreen"
     * key, and sends the event only when the installer check passes. With no stored user, a null
     * username is still put into the bundle. On a build installed by another route the bundle is
     * still modified but nothing is logged.
     */
    public static void sendFirebaseAnalyticsLog(
            @NonNull String eventName,
            @NonNull Bundle bundle
    ) {
        if(mFirebaseAnalytics == null) {
            // getInstance() must already be set, so this cannot run before onCreate.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getInstance());
        }
        UserDTO userDTO = SharedPreferencesHelper.getUser();
        String userName = null;
        if(userDTO != null) {
            userName = userDTO.getUsername();
        }
        if(!bundle.containsKey("OpenScreen")) {
            bundle.putString("Username", userName);
        }
        // Runs the installer lookup on every event; a failed check drops the event silently.
        if (verifyInstallerId(mInstance)) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Returns false when the installer name is null, as for a package installed through adb, and
     * for any installer not in the two-entry list.
     */
    static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Set through the "attached" broadcast extra; the chat receiver uses it to decide between
     * broadcasting to an open chat view and starting InsideChatActivity.
     */
    public static boolean isInsideChatViewAttached() {
        return insideChatAttached;
    }

    public static void setInsideChatAttached(boolean insideChat) {
        AppController.insideChatAttached = insideChat;
    }

    /**
     * Returns null unless every gate passes: a stored user who is not blocked, no guest mode,
     * googleApiId present, terms accepted, and a stored signature and device id. When the
     * signature or device id is missing, it starts device registration and returns null, so
     * callers must ask again later.
     */
    public static InsideChatView getInsideChatView(Context context) {
        // Token preparation and callback registration happen before any gate, so they run even
        // when the method returns null.
        prepareAWSKeyManager();
        AWSKeyManagerSingletone.getInstance().setRefreshCallback(getInstance());
        UserDTO u = SharedPreferencesHelper.getUser();
        if (u == null) return null;
        if (u.getBlockedForInsideChat()) return null;
        if (SharedPreferencesHelper.getLoggedWithSkip() == true) {
            return null;   //user is in guest mode
        }
        if (googleApiId == null) {
            return null; //google api id is not available
        }
        if (!SharedPreferencesHelper.isInsideChatTermsOfUseAccepted()) {
            return null;//terms of use hasn't been accepted
        }
        // Registration is asynchronous; this call still returns null.
        if (SharedPreferencesHelper.getSignature() == null || SharedPreferencesHelper.getDeviceId() == null) {
            RetrofitTasks.sendUserDevice(AppController.getInstance());

        } else {
            // A missing AWS key only starts an asynchronous fetch; the view is built without
            // waiting for the key.
            if (AWSKeyManagerSingletone.getInstance().getAWSKey() != null) {
            } else {
                updateAWSKey();
            }

            // Any exception here, for example from a missing reseller, is logged and reported,
            // shows an error toast and yields null.
            try {
                UserDTO user = SharedPreferencesHelper.getUser();
                ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();


                User userChat = new User();
                userChat.setId(user.getId());
                userChat.setImage(user.getImage());
                // The display name is built as first name, a space, then last name.
                userChat.setUsername(user.getFirstname() + " " + user.getLastname());

                String token = SharedPreferencesHelper.getAccessToken();
                // The access token and the stored username and password go to the chat view
                // together with the reseller id.
                return new InsideChatView(reseller.getId(), userChat, token, context, SharedPreferencesHelper.getUsername(), SharedPreferencesHelper.getPassword());
            } catch (Exception e) {
                Logger.logError("insideChatView", e);
                Crashlytics.logException(e);
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /**
     * Asynchronous: only a result of type AWSKey replaces the stored key; other results and errors
     * leave the current key unchanged, and errors are only logged.
     */
    private static void updateAWSKey() {
        RetrofitTasks.getAWSKey(new RetrofitTasks.ApiCallback() {
            @Override
            public void onResponse(Object result) {
                if (result instanceof AWSKey) {
                    AWSKeyManagerSingletone.getInstance().setAWSKey((AWSKey) result);
                }

            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "onError: " + error);
            }
        });
    }

    public static String getServerBaseUrl() {
        return serverBaseUrl;
    }

    /**
     * The argument must be non-null, since endsWith is called on it; "host/api" becomes
     * "host/api/", while "host/api/" is kept as is.
     */
    public static void setServerBaseUrl(String serverBaseUrl) {
        AppController.serverBaseUrl = serverBaseUrl.endsWith("/") ? serverBaseUrl : serverBaseUrl + "/";
    }

    public static String getLoadbalancerUrl() {
        return loadbalancerUrl;
    }

    public static void setLoadbalancerUrl(String loadbalancerUrl) {
        AppController.loadbalancerUrl = loadbalancerUrl.endsWith("/") ? loadbalancerUrl : loadbalancerUrl + "/";
    }

    public static String getBuyWebUrl() {
        return buyWebUrl;
    }

    /**
     * Stored exactly as given, with no slash normalization.
     */
    public static void setBuyWebUrl(String buyWebUrl) {
        AppController.buyWebUrl = buyWebUrl;
    }

    public static String getInsideAdUrl() {
        return insideAdUrl;
    }

    public static void setInsideAdUrl(String insideAdUrl) {
        // Normalized to end in "?" so query parameters can be appended directly: "x" becomes "x?".
        AppController.insideAdUrl = insideAdUrl.endsWith("?") ? insideAdUrl : insideAdUrl + "?";
    }

    /**
     * Only affects clients built afterwards; call resetApiInterface to drop the cached YouTube
     * client.
     */
    public static void setYoutubeApiUrl(String youtubeApiUrl) {
        AppController.youtubeApiUrl = youtubeApiUrl.endsWith("/") ? youtubeApiUrl : youtubeApiUrl + "/";
    }

    /**
     * Takes effect for the game client only after resetApiInterface clears the cached one.
     */
    public static void setInsideGameApiUrl(String insideGameApiUrl) {
        AppController.insideGameApiUrl = insideGameApiUrl.endsWith("/") ? insideGameApiUrl : insideGameApiUrl + "/";
    }

    /** Twitter's API host (the player's Twitter panel, through twitter4j), ending in "/". */
    public static String getTwitterApiUrl() {
        return twitterApiUrl;
    }

    public static void setTwitterApiUrl(String twitterApiUrl) {
        AppController.twitterApiUrl = twitterApiUrl.endsWith("/") ? twitterApiUrl : twitterApiUrl + "/";
    }

    /**
     * Clears the main, long-timeout, ad, YouTube and game clients; the Instagram client and the
     * retrofit field are kept.
     */
    public static void resetApiInterface() {
        apiInterface = null;
        if (mInstance != null) {
            mInstance.apiInterfaceDelayedTimeout = null;
            mInstance.selfieAdApiInterface = null;
            mInstance.apiInterfaceYoutube = null;
            mInstance.insideGameApiInterface = null;
        }
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * With a cached FCM token it prepares the key manager at once; without one it requests a token
     * asynchronously, stores it and then prepares. Either way the device ANDROID_ID and
     * googleApiId are passed along.
     */
    private static void prepareAWSKeyManager() {
        String token = SharedPreferencesHelper.getFCMToken();

        if (TextUtils.isEmpty(token)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        // On failure nothing is stored, so the next call finds an empty token and
                        // asks again.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String newToken = task.getResult().getToken();
                        // An empty token is not stored, so the manager stays unprepared until a
                        // later attempt.
                        if (TextUtils.isEmpty(newToken)) return;

                        SharedPreferencesHelper.setFCMToken(newToken);

                        @SuppressLint("HardwareIds") String androidID = Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

                        AWSKeyManagerSingletone.getInstance().prepare(androidID, newToken, googleApiId);
                    });
        } else if (!TextUtils.isEmpty(token)) {
            @SuppressLint("HardwareIds") String androidID = Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

            AWSKeyManagerSingletone.getInstance().prepare(androidID, token, googleApiId);
        }
    }

    /**
     * Registers one receiver for the inside_chat action and checks the extras in a fixed order:
     * msg, profile, onBackPressed, attached, SendMsg, SendComment. Only the first matching branch
     * runs. EmojiCompat is also started here.
     */
    private static void setInsideChat() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.hasExtra("msg")) {
                    String msg = intent.getStringExtra("msg");
                    // The payload is parsed as JSON; a null result, an empty topic, or a topic
                    // without the fixed identifier ends handling with no effect.
                    SNSMessage message = new Gson().fromJson(msg, SNSMessage.class);
                    if (message != null) {
                        if (TextUtils.isEmpty(message.getResellerTopicArn()))
                            return;
                        if (!message.getResellerTopicArn().contains("5806a36b2cdc30eb9619f678"))
                            return;

                    } else
                        return;
                    final User user = new User();

                    user.setImage(message.getFromImage());
                    user.setId(message.getFromId());
                    user.setUsername(message.getFromName());
                    user.setChatId(message.getChatId());


                    // If a chat view is attached, the sender is broadcast to it as "openChat";
                    // otherwise a new InsideChatActivity is started with the sender as "user".
                    if (isInsideChatViewAttached()) {
                        Intent intentUser = new Intent();
                        intentUser.setAction(AppController.getInstance().getString(R.string.notification_received));
                        intentUser.putExtra("openChat", new Gson().toJson(user));
                        AppController.getInstance().sendBroadcast(intentUser);

                    } else {
                        Intent intentUser = new Intent(AppController.getInstance(), InsideChatActivity.class);
                        intentUser.putExtra("user", new Gson().toJson(user));
                        // Starting an activity from the application context, not an activity,
                        // requires FLAG_ACTIVITY_NEW_TASK.
                        intentUser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppController.getInstance().startActivity(intentUser);
                    }

                } else if (intent.hasExtra("profile")) {
                    // Guest sessions may not open a profile, so the broadcast is ignored.
                    if (SharedPreferencesHelper.getLoggedWithSkip() == true) {
                        //user is in guest mode
                        return;
                    }
                    Intent intentplayer = new Intent(context, ProfileActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity in the task
                    // instead of stacking a new copy.
                    intentplayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentplayer);
                } else if (intent.hasExtra("onBackPressed")) {
                    Intent intentplayer = new Intent(context, MainLayoutActivity.class);
                    intentplayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentplayer);
                } else if (intent.hasExtra("attached")) {
                    setInsideChatAttached(intent.getBooleanExtra("attached", false));

                } else if (intent.hasExtra("SendMsg") && intent.getBooleanExtra("SendMsg", false)) {
                    // A missing id is sent as an empty content id, so the event is still logged.
                    final String idEvent = intent.getStringExtra("id") == null ? "" : intent.getStringExtra("id");
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(idEvent)
                            .buildAndSend("SendMessageChat");
                } else if (intent.hasExtra("SendComment") && intent.getBooleanExtra("SendComment", false)) {
                    final String idEvent = intent.getStringExtra("id") == null ? "" : intent.getStringExtra("id");
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(idEvent)
                            .buildAndSend("SendMessageComment");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getInstance().getString(R.string.inside_chat));

        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
        ContextCompat.registerReceiver(getInstance(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The bundled config ships the emoji font inside the app, so no font download is needed
        // before emoji render.
        EmojiCompat.Config config = new BundledEmojiCompatConfig(getInstance());
        EmojiCompat.init(config);
    }

    /**
     * Order matters: googleApiId and mInstance must be set before setInsideChat, which calls
     * getInstance() and registers the receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        googleApiId = getString(R.string.google_storage_bucket);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        AppEventsLogger.activateApp(this);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        facebookLogger = AppEventsLogger.newLogger(this);

        Logger.log("APPLICATION: " + "onCreate");

        mInstance = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The identity check avoids resetting the handler when this store is already the default.
        if (CookieHandler.getDefault() != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);

        // The tracker is built once per process and sends queued hits every 60 seconds.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(60);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        setInsideChat();
    }

    /**
     * Built on first use; after resetApiInterface the next call rebuilds it from the current
     * UrlHandler base URL.
     */
    public ApiInterface getApiInterface() {
        if (apiInterface == null) {
            createApiInterface();
        }

        return apiInterface;
    }

    public ApiInterface getApiInterfaceWithDelayedTimeout() {
        if (apiInterfaceDelayedTimeout == null) {
            createApiInterfaceWithDelayedTimeout();
        }

        return apiInterfaceDelayedTimeout;
    }

    public ApiInterface getSelfieAdApiInterface() {
        if (selfieAdApiInterface == null) {
            createApiInterfaceForSelfieAd();
        }
        return selfieAdApiInterface;
    }

    private void createApiInterfaceForSelfieAd() {
        // 20-second read and 10-second connect timeouts, the same values as the main and game
        // clients.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        // Uses the upload host from ConnectionHelper instead of the main backend.
        retrofit = new Retrofit.Builder()
                .baseUrl(ConnectionHelper.getUploadSelfieAdURL())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        selfieAdApiInterface = retrofit.create(ApiInterface.class);
    }

    public ApiInterface getInsideGameApiInterface() {
        if (insideGameApiInterface == null) {
            createApiInterfaceForInsideGame();
        }
        return insideGameApiInterface;
    }

    private void createApiInterfaceForInsideGame() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(insideGameApiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        insideGameApiInterface = retrofit.create(ApiInterface.class);
    }

    private void createApiInterfaceWithDelayedTimeout() {
        // Same base URL as the main client but with a 120-second read and 90-second connect
        // timeout, for slow requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        apiInterfaceDelayedTimeout = retrofit.create(ApiInterface.class);
    }

    private void createApiInterface() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        apiInterface = retrofit.create(ApiInterface.class);
    }

    public ApiInterfaceYoutube getApiYoutubeInterface() {
        if (apiInterfaceYoutube == null) {
            // Built without a custom OkHttp client, so the library's default timeouts apply; it
            // does not update the retrofit field.
            apiInterfaceYoutube = new Retrofit.Builder()
                    .baseUrl(youtubeApiUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterfaceYoutube.class);
        }
        return apiInterfaceYoutube;
    }

    public ApiInterfaceInstagram getApiInstagramInterface() {
        if (apiInterfaceInstagram == null) {
            // Fixed base URL, and the cache is not cleared by resetApiInterface, so it is built at
            // most once per process.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.instagram.com/v1/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiInterfaceInstagram = retrofit.create(ApiInterfaceInstagram.class);
        }
        return apiInterfaceInstagram;
    }

    /**
     * Private preferences file named "contentPreferences", opened once and then reused.
     */
    public SharedPreferences getContentSharedPreferences() {
        if (contentPreferences == null)
            contentPreferences = getSharedPreferences("contentPreferences", Context.MODE_PRIVATE);

        return contentPreferences;
    }

    public EpgDatabaseHelper getEpgDatabaseHelper() {
        if (epgDbh == null)
            epgDbh = new EpgDatabaseHelper(this);

        return epgDbh;
    }

    /**
     * A closed or missing handle is replaced with a fresh writable database from the shared
     * helper.
     */
    public SQLiteDatabase getEpgWritableDatabase() {
        if (epgDb == null || !epgDb.isOpen())
            epgDb = getEpgDatabaseHelper().getWritableDatabase();

        return epgDb;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Logger.log("LIVEPLAYER ON onTerminate");
    }

    /**
     * Returns the Retrofit from whichever client was built last, or null if none has been built.
     */
    public Retrofit getApiInterfaceRetrofit() {
        return retrofit;
    }

    /**
     * The saved language is applied before the base context is attached. Preferences are read
     * through base because mInstance is not set yet. Above API 25 the context returned by
     * changeLocale is attached; on older versions the helper runs for its side effect and the
     * original base is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            final Context context = Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage(base));
            super.attachBaseContext(context);
        } else {
            Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage(base));
            super.attachBaseContext(base);
        }
    }


    /**
     * Called by the AWS key manager; the new key arrives asynchronously through updateAWSKey.
     */
    @Override
    public void refresh() {
        updateAWSKey();
    }
}
