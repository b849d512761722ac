/*
 * Plays one stream full screen in an exo2player Player, chosen by the intent's "from" extra, and
 * lays channel list, favourites, program guide, Twitter timeline and inside chat over or beside
 * it. Intents run through playFromIntent, which picks the URL, and then play, which starts the
 * stream, sets the chat channel id and asks for an ad campaign. Ads load into a JavaScript-enabled
 * web view; the ad page's calls to the WebAppInterface drive isAdPlaying, and that flag keeps the
 * content paused and the control bar hidden. The fields from, chatChannelId, isAdPlaying and
 * keepActivity are shared by playback, panels, casting and ads. keepActivity must be set before
 * another screen or the browser is opened, or onStop finishes the player.
 */
package com.garrilin.streannott.activity.players;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zalvomex.exo2player.ControllerVisibilityChangedCallback;
import com.zalvomex.exo2player.Player;
import com.zalvomex.exo2player.PlayerListener;
import com.zalvomex.insidechat.InsideChatView;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.activity.CellularDataActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.adapter.normal.EpgRightAdapter;
import com.garrilin.streannott.adapter.normal.TwitterAdapter;
import com.garrilin.streannott.adapter.recycler.EpgTopAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.chromecast.ChromeCastUtil;
import com.garrilin.streannott.fragment.NotActiveUserDialogFragment;
import com.garrilin.streannott.fragment.RegisterDialogFragment;
import com.garrilin.streannott.interfaces.ExitCallback;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserVideoDTO;
import com.garrilin.streannott.services.ChromecastService;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The full-screen player for channels, radios, VODs, recorded programs, recordings, inside-live
 * streams and inside ads ("from" extra). The stream plays in the exo2player Player; the channel
 * list, the favourites and the Twitter timeline open as side panels of the player, the inside
 * chat takes half of the screen (InsideChatWrapper), and inside ads play in a web view over the
 * player. The screen finishes when the user leaves it, unless keepActivity is set (Twitter login,
 * chat terms, cellular settings).
 */
public class LivePlayerWithAdsActivity extends BaseActivity implements PlayerListener,
        InsideChatWrapper.InsideChatWrapperCallback, ExitCallback {

    /**
     * Key under which showChat is saved in onSaveInstanceState and read back in onCreate, so a
     * recreated player reopens the chat.
     */
    private static final String SHOW_CHAT = "showChat";
    /**
     * The OAuth token and secret live in this activity's private preferences (getPreferences).
     * isTwitterLoggedIn checks only that the token is present.
     */
    private static final String TWITTER_TOKEN = "twitterToken";
    private static final String TWITTER_TOKEN_SECRET = "twitterTokenSecret";
    /**
     * The Twitter OAuth callback; the manifest must route this URI back to this activity.
     */
    private static final String TWITTER_CALLBACK_URL = "streannott-twitter://callback";
    /**
     * Without a touch for this long the player asks whether the viewer is still watching.
     */
    private static final long STILL_WATCHING_AFTER_MS = 3 * 60 * 60 * 1000L;

    // read by NetworkReceiver, ChatAcceptedCallback, LoginClickListener and TwitterTimelineTask
    boolean keepActivity;
    /**
     * Set when the chat is requested, and cleared by showChat when AppController gives no chat
     * view, so a saved state does not try again.
     */
    boolean showChat;
    View part_controller_chat;
    View player_twitter_login_invisible;
    /**
     * Created by initTwitterVariables or startTwitterLogin. finishTwitterLogin ignores a callback
     * while it is still null.
     */
    Twitter twitter;
    // no hashtag action is set, so the Twitter panel shows hashtags as plain text
    TwitterAdapter.HashtagClickedInterface twitterHashtagClickedInterface;
    ListView player_right_twitter_listview;
    View player_right_twitter_progress_bar;
    String networkStatus;
    /**
     * Any callbacks still pending on it are dropped in onDestroy.
     */
    Handler waitForNetworkHandler = new Handler();
    /**
     * Kept so that onPlayerError shows at most one server error alert at a time.
     */
    AlertDialog errorDialog;
    Player mVideoView;
    /**
     * While this session is connected, onResume does not restart local playback.
     */
    CastSession mCastSession;

    private FrameLayout activity_player_main_wrapper;
    private View part_controller;
    private WebView player_ads;
    private InsideChatView insideChatView;
    private InsideChatWrapper insideChatWrapper;
    /**
     * The id last passed to play(): a channel, radio, VOD or inside-live id, or null. The guide,
     * the title, the chat and the periodic ad request all read it.
     */
    private String chatChannelId;
    /**
     * Obtained in startTwitterLogin and exchanged, together with the verifier, in
     * finishTwitterLogin.
     */
    private RequestToken twitterRequestToken;

    private NetworkReceiver networkReceiver;
    private BroadcastReceiver insideAdReceiver;
    private BroadcastReceiver stopPlayerReceiver;
    /**
     * Kept so that its receiver can be unregistered when the guide is rebuilt and in onDestroy.
     */
    private EpgRightAdapter guideAdapter;

    /**
     * Source of the current content. It is set from the intent and overwritten by panel picks.
     * While it is "fromVast", stopAd finishes the screen instead of resuming content.
     */
    private String from;
    /**
     * The ad last loaded by playAd. startAd reads its id for the impression.
     */
    private InsideAds activeInsideAd;
    /**
     * Set true only by the page's startAd and false only by stopAd. While it is true, play,
     * onResume, onPlayerPrepared and the end of a cast session leave the content paused, and the
     * control bar stays hidden.
     */
    private boolean isAdPlaying;
    /**
     * The content's playWhenReady at the moment the ad started; stopAd restores it.
     */
    private boolean wasPlayerPlaying;
    /**
     * Time in epoch milliseconds of the last campaign request. It starts at 0, so the first
     * requestAd always passes the throttle.
     */
    private long lastRequestedAdTime;
    /**
     * Artwork of the current stream, or "" when there is none. It is sent to the cast receiver as
     * the media image.
     */
    private String playingImage;
    private final Handler idleHandler = new Handler();
    /**
     * Posted 10,800,000 ms (3 × 60 × 60 × 1000) after the last interaction. If the activity is not
     * resumed when it fires, nothing is shown.
     */
    private final Runnable askStillWatching = () -> {
        // asked only while the player is in front
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            NotActiveUserDialogFragment.newInstance(playingTitle()).show(getFragmentManager(), "notActiveUser");
        }
    };
    /**
     * Carries both the delayed ad plays and the periodic campaign requests. All of them are
     * removed in onDestroy.
     */
    private final Handler adHandler = new Handler();

    //region intents

    public static Intent getIntent(Context context, Channel channel) {
        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromChannels");
        intent.putExtra("intentChannel", channel);
        return intent;
    }

    /**
     * The URL is computed here already; playFromIntent rebuilds it only when the extra is missing.
     */
    public static Intent getIntent(Context context, Radio radio) {
        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromRadio");
        intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
        intent.putExtra("intentRadio", radio);
        return intent;
    }

    public static Intent getIntent(Context context, VideoOnDemand vod) {
        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromVod");
        intent.putExtra("intentVod", vod);
        intent.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
        return intent;
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and listeners come first, then the ad web view, casting and
        // receivers, and only then playback. A "fromVast" intent loads the ad immediately, so the
        // JavaScript interface must already be registered.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player_with_ads);

        // Only the flag is restored here; the chat view itself is attached at the end of onCreate,
        // once playback has set chatChannelId.
        if (savedInstanceState != null) {
            showChat = savedInstanceState.getBoolean(SHOW_CHAT, false);
        }

        activity_player_main_wrapper = findViewById(R.id.activity_player_main_wrapper);
        mVideoView = findViewById(R.id.live_player);
        player_ads = findViewById(R.id.player_ads);
        part_controller = findViewById(R.id.part_controller);
        part_controller_chat = findViewById(R.id.part_controller_chat);
        player_twitter_login_invisible = findViewById(R.id.player_twitter_login_invisible);

        mVideoView.setListener(this);
        // Allows splitView, which the side panels use to open beside the video.
        mVideoView.setIsViewSplittable(true);
        mVideoView.setOnControllerVisibilityChangedCallback(new ControllerVisibilityChangedCallback() {
            @Override
            public void onControllerVisibleChanged(boolean visible) {
                // The bar follows the player's controller, except during an ad, when it stays
                // gone.
                part_controller.setVisibility(visible && !isAdPlaying ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.part_controller_channels).setOnClickListener(v -> showChannels());
        findViewById(R.id.part_controller_favourites).setOnClickListener(v -> showFavourites());
        findViewById(R.id.part_controller_guide).setOnClickListener(v -> showGuide());
        findViewById(R.id.part_controller_twitter).setOnClickListener(v -> showTwitter());
        part_controller_chat.setOnClickListener(v -> toggleChat());
        // The invisible login area skips the login dialog and starts the OAuth flow directly.
        player_twitter_login_invisible.setOnClickListener(v -> startTwitterLogin());

        prepareAdPlayer();
        prepareCast();
        registerReceivers();

        playFromIntent(getIntent());
        // The idle timer starts once; each user interaction restarts it through proceed().
        idleHandler.postDelayed(askStillWatching, STILL_WATCHING_AFTER_MS);
        if (SharedPreferencesHelper.getLoggedWithSkip()) {
            // a guest is asked to register
            RegisterDialogFragment.getInstance().show(getSupportFragmentManager(), "register");
        }

        // Runs after playFromIntent, so showChat can hand the chat the current chatChannelId.
        if (showChat) {
            showChat();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Twitter OAuth callback comes back to the running player.
        Uri data = intent.getData();
        // Only the callback URI is treated as a login result; any other intent replaces what is
        // playing.
        if (data != null && data.toString().startsWith(TWITTER_CALLBACK_URL)) {
            // A missing oauth_verifier passes null, which finishTwitterLogin ignores.
            finishTwitterLogin(data.getQueryParameter("oauth_verifier"));
        } else {
            // the one player (singleTask, for the callback) plays what it is started for
            setIntent(intent);
            playFromIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return to the player, so the next time it is left it finishes unless a
        // path sets the flag again.
        keepActivity = false;
        try {
            // getSharedInstance throws when the cast framework cannot start. The exception is
            // logged, and mCastSession keeps its previous value.
            mCastSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        } catch (Exception e) {
            Logger.logError("LivePlayerWithAdsActivity cast", e);
        }
        // Local playback resumes only when no ad is on screen and no cast session is connected;
        // onPause always paused it.
        if (!isAdPlaying && (mCastSession == null || !mCastSession.isConnected())) {
            mVideoView.getPlayer().setPlayWhenReady(true);
        }
        // The immersive flags are applied again each time the player comes back.
        onWindoiwFocusChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.getPlayer().setPlayWhenReady(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player does not stay behind other screens, unless it is left on purpose.
        if (!keepActivity && !isChangingConfigurations()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_CHAT, showChat);
    }

    @Override
    protected void onDestroy() {
        // Pending ad plays, ad requests and the still-watching dialog must not run against a
        // destroyed activity.
        waitForNetworkHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        // Guarded like prepareCast, because the cast context may not exist on this device.
        try {
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        } catch (Exception e) {
            Logger.logError("LivePlayerWithAdsActivity cast", e);
        }
        // All three receivers were registered in onCreate by registerReceivers.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(insideAdReceiver);
        unregisterReceiver(stopPlayerReceiver);
        if (guideAdapter != null) {
            guideAdapter.unregisterReceiver();
        }
        // The attached flag is cleared only when this screen had attached the chat.
        if (insideChatView != null) {
            insideChatView.cleanup(false);
            AppController.setInsideChatAttached(false);
        }
        mVideoView.getPlayer().release();
        // The stream end is reported only when the screen is really finishing, not when it is
        // recreated.
        if (isFinishing()) {
            RetrofitTasks.sendStreamEndRequest();
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key press counts as watching.
        proceed();
    }

    /**
     * The viewer is still watching: the idle time starts again.
     */
    @Override
    public void proceed() {
        // The pending ask is removed before posting a new one, so only one is ever queued.
        idleHandler.removeCallbacks(askStillWatching);
        idleHandler.postDelayed(askStillWatching, STILL_WATCHING_AFTER_MS);
    }

    /**
     * Nobody answered "still watching?", or the viewer left: the stream stops.
     */
    @Override
    public void exit() {
        // finish() leads to onDestroy with isFinishing true, which sends the stream end request.
        mVideoView.stop();
        finish();
    }

    /**
     * The playing channel's name, else the app's.
     */
    private String playingTitle() {
        // Only an id found among the stored channels yields a name. Radio, VOD or inside-live ids,
        // and null, fall back to the app name.
        ChannelDTO channel = chatChannelId != null ? SharedPreferencesHelper.getChannelById(chatChannelId) : null;
        return channel != null ? channel.getName() : getString(R.string.app_name);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            onWindoiwFocusChanged();
        }
    }

    private void registerReceivers() {
        networkReceiver = new NetworkReceiver(this);
        // Not exported: other apps cannot deliver to it, while system broadcasts such as
        // CONNECTIVITY_ACTION still arrive.
        ContextCompat.registerReceiver(this, networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);

        // FCM code 7: an inside ad to show now, by id.
        insideAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String insideAdsId = intent.getStringExtra("insideAdsId");
                // A broadcast without an id is ignored.
                if (insideAdsId != null) {
                    getInsideAd(insideAdsId);
                }
            }
        };
        // The action string must match the one the sender uses exactly.
        ContextCompat.registerReceiver(this, insideAdReceiver,
                new IntentFilter("insideAdBroadcastReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // FCM code 10: the server stops the player.
        stopPlayerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mVideoView.stop();
                finish();
            }
        };
        ContextCompat.registerReceiver(this, stopPlayerReceiver,
                new IntentFilter(getString(R.string.stop_player_receiver)), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //region playback

    /**
     * Plays what the intent names. Without a "from" extra (the "live" menu item) the first stored
     * channel plays.
     */
    private void playFromIntent(Intent intent) {
        // Every intent, including one arriving through onNewIntent, replaces from. url is null
        // unless the builder put one in.
        from = intent.getStringExtra("from");
        String url = intent.getStringExtra("URL");

        // With no stored channel nothing plays and the screen stays empty. The early return also
        // keeps the switch from receiving null.
        if (from == null) {
            Channel channel = SharedPreferencesHelper.getFirstChannel();
            if (channel != null) {
                playChannel(channel);
            }
            return;
        }

        // An unknown "from" value plays nothing.
        switch (from) {
            case "fromChannels":
                playChannel((Channel) intent.getSerializableExtra("intentChannel"));
                break;
            case "fromRadio": {
                Radio radio = (Radio) intent.getSerializableExtra("intentRadio");
                if (url == null) {
                    url = ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType());
                }
                // The player image is preferred over the general radio image.
                play(url, radio.getImagePlayer() != null ? radio.getImagePlayer() : radio.getImage(), 0L, radio.getId());
                played(radio);
                break;
            }
            case "fromVod": {
                VideoOnDemand vod = (VideoOnDemand) intent.getSerializableExtra("intentVod");
                // appendQueryParameter adds trailer=true with "?" or "&" as the URL needs. Any URL
                // extra is ignored for trailers.
                if (intent.getBooleanExtra("intentIsVodTrailer", false)) {
                    // The trailer intent carries no URL; the VOD URL is asked for its trailer.
                    url = Uri.parse(ConnectionHelper.getVodURL(vod.getId())).buildUpon()
                            .appendQueryParameter("trailer", "true").build().toString();
                } else if (url == null) {
                    url = ConnectionHelper.getVodURL(vod.getId());
                }
                play(url, vod.getImage(), 0L, vod.getId());
                // A trailer is not stored as last played, so continue watching keeps pointing at
                // the real item.
                if (!intent.getBooleanExtra("intentIsVodTrailer", false)) {
                    played(vod);
                }
                break;
            }
            case "fromTvProgram": {
                TvProgramDTO program = (TvProgramDTO) intent.getSerializableExtra("intentTvProgram");
                if (url == null) {
                    url = ConnectionHelper.getProgramURL(program.getId());
                }
                // The program's channel id becomes the chat and guide id, so both follow the
                // channel.
                play(url, program.getImage(), 0L, program.getChannelId());
                break;
            }
            case "fromRecording": {
                UserVideoDTO recording = (UserVideoDTO) intent.getSerializableExtra("recording");
                if (url == null) {
                    url = ConnectionHelper.getRecordingURL(recording.getId());
                }
                TvProgramDTO program = recording.getTvProgram();
                // A recording resumes from its stored watched position, passed to generateURL as
                // the start position; without one it starts from 0.
                long start = recording.getWatchedToPosition() != null ? recording.getWatchedToPosition() : 0L;
                // Without a tv program there is no artwork and the id becomes null. play() then
                // clears chatChannelId but leaves an open chat on its previous channel.
                play(url, program != null ? program.getImage() : null, start, program != null ? program.getChannelId() : null);
                break;
            }
            case "fromInsideLive": {
                // The id is the stream itself when it is a URL (the floating player passes one).
                String streamingId = intent.getStringExtra("intentStreamingID");
                // An id starting with "http" is used as the stream itself. Otherwise a URL is
                // built from the id. With neither id nor URL, play() shows the server error.
                if (url == null && streamingId != null && streamingId.startsWith("http")) {
                    url = streamingId;
                } else if (url == null && streamingId != null) {
                    url = ConnectionHelper.getInsideLiveURL(streamingId);
                }
                play(url, null, 0L, streamingId);
                break;
            }
            case "fromVast":
                // Only the ad plays; the screen closes when it ends.
                playAd((InsideAds) intent.getSerializableExtra("insideAd"));
                break;
        }
    }

    private void playChannel(Channel channel) {
        // Builds the URL from the channel id, so channel intents need no URL extra.
        play(ConnectionHelper.getChannelURL(channel.getId()), channel.getImage(), 0L, channel.getId());
        played(channel);
    }

    /**
     * The channel, radio or VOD (not its trailer) the home screen's continue watching shows.
     */
    private void played(Object item) {
        // Stores the item and refreshes the home screen's continue watching thumbnail.
        SharedPreferencesHelper.putLastPlayed(item);
        ContinueWatchingThumbviewSingleton.getInstance().update();
    }

    /**
     * @param chatChannelId the id the inside chat comments belong to
     */
    private void play(String url, String image, long startPosition, String chatChannelId) {
        // On a null URL only the alert appears: the current stream, chatChannelId and the ad timer
        // are left as they were.
        if (url == null) {
            errorDialog = Helper.showAlert(this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
            return;
        }
        // The stream URL carries the start position, the device and the current connection type.
        Uri uri = ConnectionHelper.generateURL(Uri.parse(url), startPosition, SharedPreferencesHelper.getDevice(),
                ConnectionHelper.getConnectionType(this), this);
        // play() needs non-null image URLs
        String artwork = image != null ? image : "";
        playingImage = artwork;
        mVideoView.play(uri, artwork, artwork, true, false);
        // A new stream stays paused while an ad is on screen; stopAd resumes it afterwards.
        mVideoView.getPlayer().setPlayWhenReady(!isAdPlaying);
        // Throttled by lastRequestedAdTime, so switching content quickly does not request a
        // campaign every time.
        requestAd(chatChannelId);

        // An open chat moves to the new id. A null id leaves it on the old one.
        if (insideChatView != null && chatChannelId != null) {
            insideChatView.changeChannelId(chatChannelId);
        }
        // Assigned last. requestAd's periodic task reads the field when it runs, so later requests
        // follow the current content.
        this.chatChannelId = chatChannelId;
    }

    /**
     * Plays an item of the channel list or the favourites.
     */
    private void playFeatured(FeaturedContentDTO item) {
        if (item == null || item.getType() == null) {
            return;
        }
        // An unknown type plays nothing, but the panel is still closed by cancelSplit below.
        switch (item.getType()) {
            case "channel": {
                // Only items found in the stored lists play; an unknown id just closes the panel.
                ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(item.getId());
                if (channelDTO != null) {
                    from = "fromChannels";
                    playChannel(new Channel(channelDTO));
                }
                break;
            }
            case "radio": {
                RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(item.getId());
                if (radioDTO != null) {
                    Radio radio = new Radio(radioDTO, null);
                    from = "fromRadio";
                    play(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()),
                            radio.getImagePlayer() != null ? radio.getImagePlayer() : radio.getImage(), 0L, radio.getId());
                    played(radio);
                }
                break;
            }
            case "vod": {
                VideoOnDemandDTO vodDTO = SharedPreferencesHelper.getVodById(item.getId());
                if (vodDTO != null) {
                    VideoOnDemand vod = new VideoOnDemand(vodDTO, null);
                    from = "fromVod";
                    play(ConnectionHelper.getVodURL(vod.getId()), vod.getImage(), 0L, vod.getId());
                    played(vod);
                }
                break;
            }
        }
        mVideoView.cancelSplit();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // play() can also set errorDialog, so a stream error shown right after a null URL does not
        // stack a second alert.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = Helper.showAlert(this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
        }
    }

    @Override
    public void onPlayerComplete() {
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void onPlayerPrepared() {
        // The player starts once prepared, unless an ad has taken over.
        if (!isAdPlaying) {
            mVideoView.getPlayer().setPlayWhenReady(true);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * Shown when the connection moves onto cellular data while playback on it is off; the user can
     * open the cellular data setting from it.
     */
    void showCellularAlert() {
        AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.network_problem_title),
                getString(R.string.cellular_data_off_text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Set before starting the settings screen, so onStop does not finish the player while
            // settings are open.
            keepActivity = true;
            startActivity(new Intent(LivePlayerWithAdsActivity.this, CellularDataActivity.class));
            dialog.dismiss();
        });
    }

    //endregion

    //region side panels

    private void showChannels() {
        // Inflated without a parent, because splitView attaches it to the player.
        View panel = LayoutInflater.from(this).inflate(R.layout.part_player_channels, null);
        ListView listView = panel.findViewById(R.id.player_left_channels_listview);
        listView.setOnItemClickListener(channelClickListener);
        new PopulateChannelsAsync(listView);
        // Any open panel is closed first, so only one panel shows at a time.
        mVideoView.cancelSplit();
        mVideoView.splitView(panel, Player.LEFT);
    }

    private void showFavourites() {
        View panel = LayoutInflater.from(this).inflate(R.layout.part_player_channels, null);
        ListView listView = panel.findViewById(R.id.player_left_channels_listview);
        listView.setOnItemClickListener(channelClickListener);
        // The adapter is set only when the favourites callback delivers the list.
        new PopulateFavouriteChannelsAsync(list -> listView.setAdapter(new ChannelListAdapter(this, list)));
        mVideoView.cancelSplit();
        mVideoView.splitView(panel, Player.LEFT);
    }

    /**
     * Shared by the channel and favourite lists; every row item is a FeaturedContentDTO.
     */
    private final AdapterView.OnItemClickListener channelClickListener = (parent, view, position, id) ->
            playFeatured((FeaturedContentDTO) parent.getItemAtPosition(position));

    /**
     * The guide of the channel on screen (the channel id given to play()), from the downloaded EPG
     * database: a strip of the programs from the one on air, and a list whose rows, tapped, open
     * their reminder and record actions (and play, for an ended program of the archive). Rows
     * without id are dates.
     */
    private void showGuide() {
        // Opens only when the current id belongs to a stored channel; for radio, VOD or no
        // content, nothing happens.
        ChannelDTO channelDTO = chatChannelId != null ? SharedPreferencesHelper.getChannelById(chatChannelId) : null;
        if (channelDTO == null) {
            return;
        }
        Channel channel = new Channel(channelDTO);
        EpgDatabaseHelper epg = AppController.getInstance().getEpgDatabaseHelper();
        // May be null, in which case both views start at position 0.
        TvProgramDTO onAir = epg.getCurrentProgramsByChannel(channel);
        List<TvProgramDTO> programs = new ArrayList<>();
        int onAirPosition = 0;
        String day = null;
        // A date row is inserted whenever the start day changes. For A and B on day 1 and C on day
        // 2, the rows are [date1, A, B, date2, C]; if B is on air, onAirPosition is 2, the list
        // size just before B is added.
        for (TvProgramDTO program : epg.getProgramsForRightEPGByChannel(channel)) {
            if (!DateTimeParser.parseStartTimeyyyyMMdd(program.getStartDateTime()).equals(day)) {
                day = DateTimeParser.parseStartTimeyyyyMMdd(program.getStartDateTime());
                programs.add(new TvProgramDTO(program.getStartDateTime()));
            }
            if (onAir != null && onAir.getId().equals(program.getId())) {
                onAirPosition = programs.size();
            }
            programs.add(program);
        }

        View panel = LayoutInflater.from(this).inflate(R.layout.part_player_guide, null);
        RecyclerView strip = panel.findViewById(R.id.player_guide_top_recyclerview);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new EpgTopAdapter(this, programs));
        // The strip and the list share one row list, headers included, so the same index finds the
        // on-air program in both.
        strip.scrollToPosition(onAirPosition);

        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        // Recording is offered only when the user's services show more than 0 recording seconds
        // available.
        boolean canRecord = services != null && services.getRecordingSecondsAvalable() != null && services.getRecordingSecondsAvalable() > 0;
        // The previous adapter's receiver is unregistered before the adapter is replaced.
        if (guideAdapter != null) {
            guideAdapter.unregisterReceiver();
        }
        guideAdapter = new EpgRightAdapter(this, canRecord, new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position, List<?> objectList) {
                // an ended program plays as a recorded one of the DVR does
                from = "fromTvProgram";
                // The archived program plays by its own id, while chatChannelId stays the
                // channel's, so the chat and guide remain on that channel.
                play(ConnectionHelper.getProgramURL(((TvProgramDTO) object).getId()), ((TvProgramDTO) object).getImage(), 0L, chatChannelId);
                mVideoView.cancelSplit();
            }

            @Override
            public void refresh() {
            }
        });
        guideAdapter.addAll(programs);
        ListView listView = panel.findViewById(R.id.player_guide_listview);
        listView.setAdapter(guideAdapter);
        listView.setSelection(onAirPosition);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            View actions = view.findViewById(R.id.programs_additional_wrapper);
            // Date rows have no id and do not expand; a program row toggles its reminder and
            // record actions.
            if (((TvProgramDTO) parent.getItemAtPosition(position)).getId() != null) {
                actions.setVisibility(actions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mVideoView.cancelSplit();
        // Opens on the right, the side that showTwitter checks when deciding whether to close a
        // panel.
        mVideoView.splitView(panel, Player.RIGHT);
    }

    private void showTwitter() {
        // Any open right-side panel counts, so with the guide open the Twitter button closes it
        // instead of opening the timeline.
        if (mVideoView.isViewSplitted(Player.RIGHT)) {
            mVideoView.cancelSplit();
            return;
        }
        if (!isTwitterLoggedIn()) {
            // Not logged in: a confirmation dialog asks first, and LoginClickListener gets the
            // dialog for its positive button.
            AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.login), getString(R.string.login_dialog_text));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LoginClickListener(this, dialog));
            return;
        }
        View panel = LayoutInflater.from(this).inflate(R.layout.part_player_twitter, null);
        // Stored in fields so that TwitterTimelineTask, given the activity, can fill the list and
        // hide the progress bar.
        player_right_twitter_listview = panel.findViewById(R.id.player_right_twitter_listview);
        player_right_twitter_progress_bar = panel.findViewById(R.id.player_right_twitter_progress_bar);
        mVideoView.cancelSplit();
        mVideoView.splitView(panel, Player.RIGHT);
        new TwitterTimelineTask(this).execute();
    }

    //endregion

    //region Twitter

    /**
     * The client reads its consumer key and secret from the twitter4j configuration; the access
     * token is the one stored after login.
     */
    void initTwitterVariables() {
        // Each call builds a new client. Without both a stored token and a stored secret, the
        // client has no access token.
        twitter = twitterFactory().getInstance();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String token = preferences.getString(TWITTER_TOKEN, null);
        String secret = preferences.getString(TWITTER_TOKEN_SECRET, null);
        if (token != null && secret != null) {
            twitter.setOAuthAccessToken(new AccessToken(token, secret));
        }
    }

    /**
     * twitter4j's configuration (twitter4j.properties) on the Twitter API host of the settings.
     */
    private static TwitterFactory twitterFactory() {
        // The host value is joined directly with the paths, so it needs its trailing slash:
        // "<host>/" gives "<host>/1.1/" and "<host>/oauth/request_token".
        String api = AppController.getTwitterApiUrl();
        return new TwitterFactory(new ConfigurationBuilder()
                .setRestBaseURL(api + "1.1/")
                .setOAuthRequestTokenURL(api + "oauth/request_token")
                .setOAuthAuthorizationURL(api + "oauth/authorize")
                .setOAuthAccessTokenURL(api + "oauth/access_token")
                .build());
    }

    private boolean isTwitterLoggedIn() {
        // Only the token is checked; the secret is not.
        return getPreferences(MODE_PRIVATE).getString(TWITTER_TOKEN, null) != null;
    }

    /**
     * Opens the Twitter authorization page; the callback returns through onNewIntent.
     */
    private void startTwitterLogin() {
        // twitter4j's calls block on the network, so they run on a new thread.
        new Thread(() -> {
            try {
                twitter = twitterFactory().getInstance();
                // The callback URL passed here is the one onNewIntent recognises.
                twitterRequestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
                // Set before the browser opens, so onStop keeps the player alive for the callback.
                keepActivity = true;
                // on the client's own authorization URL (RequestToken.getAuthorizationURL reads the default one)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter.getConfiguration().getOAuthAuthorizationURL()
                        + "?oauth_token=" + twitterRequestToken.getToken())));
            } catch (Exception e) {
                Logger.logError("twitter login", e);
            }
        }).start();
    }

    private void finishTwitterLogin(String verifier) {
        // A callback without a client, a request token or a verifier is dropped silently.
        if (twitter == null || twitterRequestToken == null || verifier == null) {
            return;
        }
        new Thread(() -> {
            try {
                AccessToken accessToken = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
                // Saving the token is what makes isTwitterLoggedIn true from now on.
                getPreferences(MODE_PRIVATE).edit()
                        .putString(TWITTER_TOKEN, accessToken.getToken())
                        .putString(TWITTER_TOKEN_SECRET, accessToken.getTokenSecret())
                        .apply();
                // The panel views are created on the UI thread.
                runOnUiThread(this::showTwitter);
            } catch (TwitterException e) {
                Logger.logError("twitter login", e);
            }
        }).start();
    }

    void retweetStatus(twitter4j.Status status) {
        new Thread(() -> {
            try {
                // Runs off the UI thread; failures are only logged.
                twitter.retweetStatus(status.getId());
            } catch (TwitterException e) {
                Logger.logError("retweetStatus", e);
            }
        }).start();
    }

    //endregion

    //region inside chat

    private void toggleChat() {
        // Three states: no chat view yet (it is created after the terms are accepted), chat
        // visible (hide it) or chat hidden (show it). Each change resizes the layout.
        if (insideChatView == null) {
            if (!SharedPreferencesHelper.isInsideChatTermsOfUseAccepted()) {
                // Nothing is shown until the terms are accepted; the callback receives the
                // activity.
                Helper.showInsideChatTermsDialog(this, new ChatAcceptedCallback(this));
                return;
            }
            showChat = true;
            showChat();
        } else if (insideChatView.isChatVisible()) {
            insideChatView.hideInsideChat();
            insideChatWrapper.setInsideChatSize();
        } else {
            insideChatView.showInsideChat();
            insideChatWrapper.setInsideChatSize();
        }
    }

    /**
     * The chat exists only for a user who may chat (see AppController.getInsideChatView).
     */
    private void showChat() {
        insideChatView = AppController.getInsideChatView(this);
        // With no view, the flag is cleared and nothing is attached or wrapped.
        if (insideChatView == null) {
            showChat = false;
            return;
        }
        FrameLayout inside_chat_wrapper = findViewById(R.id.inside_chat_wrapper);
        // The view goes into the layout's chat container, and AppController is told that a chat is
        // attached.
        inside_chat_wrapper.addView(insideChatView);
        AppController.setInsideChatAttached(true);
        if (chatChannelId != null) {
            insideChatView.changeChannelId(chatChannelId);
        }
        // Created after the view is attached. It receives this activity as its callback for the
        // controller, ads and panels.
        insideChatWrapper = new InsideChatWrapper(this, activity_player_main_wrapper, insideChatView, this);
    }

    @Override
    public void hideController() {
        mVideoView.hideController();
    }

    @Override
    public void useController(boolean val) {
        mVideoView.setUseController(val);
    }

    @Override
    public void hideAds() {
        // Acts only while an ad is on screen.
        if (isAdPlaying) {
            stopAd();
        }
    }

    @Override
    public void hideChannels() {
        mVideoView.cancelSplit();
    }

    @Override
    public void showController() {
        mVideoView.showController();
    }

    /**
     * Keeps the player full screen: the system bars are hidden again after focus or layout changes.
     */
    @Override
    public void onWindoiwFocusChanged() {
        // Sticky immersive mode: swiped-in bars hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //endregion

    //region casting

    /**
     * The cast button shows only where the cast framework starts (with Play services); a started or
     * resumed session takes the stream over from the local player.
     */
    private void prepareCast() {
        MediaRouteButton button = findViewById(R.id.part_controller_cast);
        try {
            // The listener is added before the button is set up. If either step throws, the button
            // keeps its layout visibility.
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), button);
            button.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logError("LivePlayerWithAdsActivity cast", e);
        }
    }

    private final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Starting and resuming a session both hand the current stream to the receiver.
            startCasting(session);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            startCasting(session);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Ending the session stops the cast notification service, and local playback resumes
            // unless an ad is showing.
            mCastSession = null;
            startService(new Intent(LivePlayerWithAdsActivity.this, ChromecastService.class).setAction("stopChromecastService"));
            mVideoView.getPlayer().setPlayWhenReady(!isAdPlaying);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    /**
     * The receiver plays the current stream from the local position; ChromecastService shows the
     * cast notification.
     */
    private void startCasting(CastSession session) {
        // With no client or no current URL the session is kept, but nothing is loaded and local
        // playback continues.
        mCastSession = session;
        RemoteMediaClient client = session.getRemoteMediaClient();
        String url = mVideoView.getCurrentUrl();
        if (client != null && url != null) {
            // Autoplays on the receiver from the local player's current position; the subtitle is
            // "".
            client.load(ChromeCastUtil.createMediaInfo(url, playingTitle(), "", playingImage), true,
                    mVideoView.getCurrentPosition());
            // Local playback pauses only after the load has been sent.
            mVideoView.getPlayer().setPlayWhenReady(false);
            startService(new Intent(this, ChromecastService.class).setAction("startChromecastService"));
        }
    }

    //endregion

    //region inside ads

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void prepareAdPlayer() {
        // A plain WebViewClient keeps the ad page's navigation inside the web view.
        player_ads.setWebViewClient(new WebViewClient());
        player_ads.getSettings().setJavaScriptEnabled(true);
        player_ads.getSettings().setDomStorageEnabled(true);
        // Lets the ad video start without a tap.
        player_ads.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The ad page reports through the name "Android".
        player_ads.addJavascriptInterface(new WebAppInterface(), "Android");
    }

    /**
     * Asks for the player's campaign as the app layout's player does: when content starts, at most
     * once per the reseller's ad interval (5 minutes without one), and again after each interval.
     */
    private void requestAd(String dataId) {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Minutes are converted to milliseconds: 10 gives 600,000 ms. A missing reseller or a
        // value of 0 gives 300,000 ms.
        long interval = reseller != null && reseller.getInsideAdsPlayerIntervalInMinutes() > 0
                ? reseller.getInsideAdsPlayerIntervalInMinutes() * 60 * 1000L : 5 * 60 * 1000L;
        // A request within the interval of the last one is skipped and schedules nothing. With a
        // 5-minute interval, a play 2 minutes after a request gets no new campaign.
        if (lastRequestedAdTime > System.currentTimeMillis() - interval) {
            return;
        }
        // Stamped before the request, so calls arriving while it is in flight are throttled.
        lastRequestedAdTime = System.currentTimeMillis();
        UserDTO user = SharedPreferencesHelper.getUser();
        // An unknown or zero gender and a missing date of birth are sent as -1.
        RetrofitTasks.getActiveCampaign(adReceived, "videoOnDemands", dataId, "videoPlayer", SharedPreferencesHelper.getUserId(), this,
                user != null && user.getGender() != null && user.getGender() > 0 ? user.getGender() : -1,
                user != null && user.getDateOfBirth() > 0 ? user.getDateOfBirth() : -1L);
        // A request that is not skipped schedules the next one. A posted run never comes before
        // the interval, so it passes the strict check, while an early play() is skipped; normally
        // only one chain of requests runs.
        adHandler.postDelayed(() -> requestAd(chatChannelId), interval);
    }

    /**
     * The campaign's ad plays over the content after its startAfterSeconds.
     */
    private final OnAdReceivedInterface adReceived = ad -> {
        // A null campaign plays nothing. The delay is computed in long: a startAfterSeconds of 15
        // gives 15,000 ms.
        if (ad != null) {
            adHandler.postDelayed(() -> playAd(ad), 1000L * ad.getStartAfterSeconds());
        }
    };

    private void getInsideAd(String insideAdsId) {
        // Fetches the ad named by the broadcast. A response that fails or has no body is ignored,
        // and a failure is only logged.
        AppController.getInstance().getApiInterface()
                .getInsideAdById(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), insideAdsId)
                .enqueue(new Callback<InsideAds>() {
                    @Override
                    public void onResponse(Call<InsideAds> call, Response<InsideAds> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            playAd(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<InsideAds> call, Throwable t) {
                        Logger.logError("getInsideAdById", t);
                    }
                });
    }

    /**
     * The ad page stays invisible until it calls startAd.
     */
    private void playAd(InsideAds ad) {
        if (ad == null) {
            return;
        }
        // Set before loading, so the page's startAd reports the impression for this ad.
        activeInsideAd = ad;
        player_ads.setVisibility(View.INVISIBLE);
        // Resumes a web view paused by an earlier stopAd.
        player_ads.onResume();
        player_ads.loadUrl(Helper.prepareWebViewAdURL(this, ad));
    }

    private void stopAd() {
        // Snapshot taken before clearing. If the page stops or fails before startAd, the content's
        // playWhenReady is left alone and only the volume is restored.
        boolean adStarted = isAdPlaying;
        isAdPlaying = false;
        // Posted, because the ad page may call this from a web view thread.
        player_ads.post(() -> {
            player_ads.onPause();
            player_ads.setVisibility(View.INVISIBLE);
            mVideoView.getPlayer().setVolume(1f);
            // A "fromVast" screen exists only for the ad, so it closes once the ad stops.
            if ("fromVast".equals(from)) {
                finish();
            } else if (adStarted) {
                mVideoView.getPlayer().setPlayWhenReady(wasPlayerPlaying);
            }
        });
    }

    /**
     * Called by the ad page on a web view thread, so view and player work is posted.
     */
    private class WebAppInterface {

        @JavascriptInterface
        public void startAd() {
            // Set at once on the calling thread, so checks that run before the posted block
            // already see the ad.
            isAdPlaying = true;
            player_ads.post(() -> {
                // Read on the main thread, before the content is paused.
                wasPlayerPlaying = mVideoView.getPlayer().getPlayWhenReady();
                mVideoView.getPlayer().setPlayWhenReady(false);
                mVideoView.hideController();
                part_controller.setVisibility(View.GONE);
                player_ads.setVisibility(View.VISIBLE);
            });
            // Sent from the calling thread, using the ad that playAd stored.
            RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
        }

        @JavascriptInterface
        public void stopAd() {
            LivePlayerWithAdsActivity.this.stopAd();
        }

        @JavascriptInterface
        public void adError() {
            LivePlayerWithAdsActivity.this.stopAd();
        }

        @JavascriptInterface
        public void learnMore(String url) {
            // Set so that onStop keeps the player while WebViewActivity is open. The ad then
            // stops, which resumes the content, or finishes the screen for "fromVast".
            keepActivity = true;
            Intent intent = new Intent(LivePlayerWithAdsActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", url);
            startActivity(intent);
            LivePlayerWithAdsActivity.this.stopAd();
        }

        @JavascriptInterface
        public void sound(int hasSound) {
            // The content is muted under an ad that has sound.
            player_ads.post(() -> mVideoView.getPlayer().setVolume(hasSound == 1 ? 0f : 1f));
        }

        @JavascriptInterface
        public void canClose() {
        }
    }

    //endregion
}
