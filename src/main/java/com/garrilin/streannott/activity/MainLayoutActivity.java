/*
 * Runs the home screen. It restores the chosen language, reads the reseller and application layout
 * cached in preferences, and asks the server for a tab layout. It then builds one of two screens:
 * an AppLayoutFragment when tab layouts exist, or otherwise an inflated list with submenu tabs and
 * a content RecyclerView. Taps from either screen end in layoutItemClick, which routes each
 * content type to a player, detail, web or store activity, or to a no-access alert when the item
 * is missing from the cached catalogue. The field screenPosition records whether the list shows
 * the main layout or one opened category, and back presses, adapter choice and refresh all read
 * it. Alongside this, the activity keeps location updates running between onResume and onPause,
 * refreshes the auth token and user data by age, and manages a floating player and a full-screen
 * player view.
 */
package com.garrilin.streannott.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainLayoutAdapter;
import com.garrilin.streannott.adapter.recycler.FeaturedAdapter;
import com.garrilin.streannott.adapter.recycler.ItemClickInterface;
import com.garrilin.streannott.adapter.recycler.MainLayoutRecAdapter;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutFragment;
import com.garrilin.streannott.application_layout.MainLayoutCallback;
import com.garrilin.streannott.application_layout.PartAppLayoutPlayerFragment;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.FloatingPlayerFragment;
import com.garrilin.streannott.fragment.NewsFragment;
import com.garrilin.streannott.fragment.ShowsCategoriesFragment;
import com.garrilin.streannott.fragment.VodFragment;
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.interfaces.DataCallback;
import com.garrilin.streannott.interfaces.OnTabSelected;
import com.garrilin.streannott.interfaces.PositionCallback;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.services.KillingAppDetectorService;
import com.garrilin.streannott.util.AppRater;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainLayoutActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnTabSelected,
        BackHandledFragment.BackHandlerInterface, ItemClickInterface, OnItemClickListener, MainLayoutCallback {

    /**
     * Set to true in onCreate and back to false in onDestroy. Being static, it can be read without
     * a reference to the activity instance.
     */
    public static boolean isRunning;

    /**
     * Tags for the four tab fragments. The same string is used when a fragment is added and when
     * clearFragments looks it up to remove it, so a tag changed in one place must change in both.
     */
    private static final String VOD_FRAGMENT = "vod_fragment";
    private static final String SHOWS_FRAGMENT = "shows_fragment";
    private static final String YOUTUBE_FRAGMENT = "youtube_fragment";
    private static final String NEWS_FRAGMENT = "news_fragment";
    /**
     * Values of screenPosition. NORMAL holds while the list shows the merged application layout;
     * CHANNELS holds after a channel_category tap has loaded one category into the same
     * RecyclerView. The CHANNELS value is also handed to FeaturedContentDTO when subscribed
     * channels are wrapped in prepareLayout.
     */
    private static final int SCREEN_POSITION_NORMAL = 1;
    private static final int SCREEN_POSITION_CHANNELS = 2;

    public String userAgent;

    private LinearLayout part_main_layout_submenu_wrapper;
    private RelativeLayout main_submenu_vods_wrapper;
    private View main_submenu_vods_selector;

    private LinearLayout main_wrapper;
    private RelativeLayout main_submenu_shows_wrapper;
    private View main_submenu_shows_selector;

    private RelativeLayout main_submenu_news_wrapper;
    private View main_submenu_news_selector;

    private RelativeLayout main_submenu_youtube_wrapper;
    private View main_submenu_youtube_selector;

    private TextView main_submenu_youtube;
    private RelativeLayout main_submenu_app_layout_wrapper;
    private View main_submenu_app_layout_selector;
    private SwipeRefreshLayout swipeView;

    private LinearLayout main_content_wrapper;
    private LinearLayout main_vod_content_wrapper;
    private LinearLayout main_show_content_wrapper;
    private LinearLayout main_news_content_wrapper;
    private LinearLayout main_youtube_content_wrapper;

    /**
     * Both are read from preferences in onCreate before any layout is built. applicationLayout is
     * re-read in the delayed part of onRefresh, and resellerDTO is re-read by prepareVoucherCode
     * when it is null.
     */
    private ResellerDTO resellerDTO;
    private ApplicationLayoutDTO applicationLayout;

    /**
     * Created and registered only in init, which runs for the non-tab layout. onResume registers
     * it again whenever it exists, and onPause unregisters it.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private RecyclerView content_recycler_view;
    private RecyclerView featured_recycler_view;
    private LinearLayoutManager featuredLayoutManager;

    private VodFragment vodFragment;
    private AppLayoutFragment mainLayoutFragment;

    private Menu menu;
    private AlertDialog gpsDialog;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * The list handed to the main adapter in prepareLayout. The weighted-tile span lookup indexes
     * into it, getLastWatched rewrites its continue_watching entry, and onRefresh copies it into
     * mainLayoutNormalAdapter.
     */
    private List<FeaturedContentDTO> applicationLayoutContent;

    /**
     * Holds the last successful reply of getLastWatched; lastWatchedClick does nothing while it is
     * null.
     */
    private FeaturedContentDTO lastWatchedFeatured;

    /**
     * The main adapter and the category adapter are kept in separate fields. Leaving a category in
     * onBackPressed can then swap the main one back without rebuilding it. onRefresh tells the two
     * apart by comparing the recycler's current adapter with mainLayoutRecyclerAdapterForCategory.
     */
    private MainLayoutRecAdapter mainLayoutRecyclerAdapter;
    private MainLayoutRecAdapter mainLayoutRecyclerAdapterForCategory;
    /**
     * Created in populateApplicationLayoutContent only on the branch with no youtube_video items;
     * onRefresh refills it only when it exists.
     */
    private MainLayoutAdapter mainLayoutNormalAdapter;

    private int screenPosition = SCREEN_POSITION_NORMAL;

    /**
     * Id of the category last requested. It is kept so onRefresh can request the same category
     * again while the category adapter is showing.
     */
    private String categoryID;
    private ViewGroup activity_main_layout_wrapper;

    /**
     * Scroll position and offset, reported by whichever MainLayoutRecAdapter is active through its
     * PositionCallback. showVodsFragment passes them to VodFragment when featured-content
     * scrolling is enabled.
     */
    private int currentScrollPosition;
    private int currentOffset;
    /**
     * True when the server or the cached tab layout provides layouts. It selects the fragment
     * branch in load and routes D-pad keys to mainLayoutFragment in dispatchKeyEvent.
     */
    private boolean hasTabLayout = false;
    /**
     * Non-null from fullscreen until exitFullscreen. onBackPressed checks it first, so a back
     * press leaves full screen before anything else; mIsFullscreenOn drives toggleFullscreenMode.
     */
    private PartAppLayoutPlayerFragment mPlayerFragment;
    private boolean mIsFullscreenOn;

    /**
     * Column count for the content list. The old layout takes it from
     * Helper.calculateColumnsLayoutGrid and the smart layout from setupRecyclerManagerAppLayout;
     * populateRecyclerContent uses it as the weight of the featured header row.
     */
    private int columns;

    /**
     * Location updates and the token receiver are stopped in onPause, so both are started again
     * here. Until load has run initLocationApi, the location fields are null and
     * initLocationManager does nothing. The notification icon is checked on the menu's last item
     * once onCreateOptionsMenu has stored the menu.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initLocationManager();
        if(tokenRefreshBroadcastReceiver != null) {
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
        }
        if(menu != null) {
            Helper.checkNotificationIcon(this, menu.getItem(menu.size() - 1));
        }
    }

    /**
     * The order matters: locale first, then the content view, the cached reseller and layout, and
     * the action bar. Only then comes the asynchronous tab-layout request, whose callback builds
     * the actual screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so that strings and layouts resolved
        // by this activity already use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        isRunning = true;

        //App rater
        AppRater.showAppRaterDialog(this);

        RetrofitTasks.sendStreamEndRequest();
        setContentView(R.layout.activity_main_layout_wrapper);
        activity_main_layout_wrapper = (ViewGroup) findViewById(R.id.activity_main_layout_wrapper);

        // getLayoutTransition returns null unless the wrapper declares a LayoutTransition, for
        // example through animateLayoutChanges in its XML, so this call depends on the layout
        // file. Enabling CHANGING animates size changes of children, not only their adding and
        // removing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ((ViewGroup) findViewById(R.id.activity_main_layout_wrapper)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        Helper.setProfileImage(this);
        Helper.checkDebugMode(this);

        // Read before setABar, which decides on the selfie-ad icon from resellerDTO, and before
        // the tab-layout request, whose error path falls back on applicationLayout.
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        applicationLayout = SharedPreferencesHelper.getApplicationLayout();

        setABar();

        // Both results end in initLoad, which decides the screen. On success, hasTabLayout is set
        // only when the returned content has at least one layout; initLoad is still called with
        // null or empty content, which then gives the old layout. On error, a cached
        // TabLayoutContent counts as a tab layout whatever it contains. Without one, the old
        // layout is built only if an application layout is cached; with neither, nothing is loaded
        // into the wrapper.
        RetrofitTasks.getTabLayout(this, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.log("getTabLayout success");

                if(o != null) {
                    TabLayoutContent content = (TabLayoutContent) o;
                    if(content.getLayouts() != null && content.getLayouts().size() > 0) {
                        hasTabLayout = true;
                    }
                }

                initLoad((TabLayoutContent) o);
            }

            @Override
            public void onError() {
                Logger.log("getTabLayout error ");

                TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();
                if(tabLayoutContent != null) {
                    hasTabLayout = true;
                    initLoad(tabLayoutContent);
                }
                else if(applicationLayout != null) {
                    initLoad(null);
                }
            }
        });

        //try to send fcm token to server if not saved before
        if(TextUtils.isEmpty(SharedPreferencesHelper.getFCMToken())) {
            RetrofitTasks.sendUserDevice(this);
        }
    }

    /**
     * Uses the selfie-ad variant only when the reseller enables the icon and the device is not a
     * set-top box; otherwise it installs the standard custom view from Helper. setDisplayOptions
     * with a single argument replaces every display flag, leaving only the custom view shown.
     */
    private void setABar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if(resellerDTO != null && resellerDTO.isShowSelfieAdsIcon() && !Helper.checkIfSTB(MainLayoutActivity.this)) {
                populateActionBar();
            }
            else {
                getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, true, true));
            }

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Shows or hides the progress overlay. While it is shown, FLAG_NOT_TOUCHABLE makes the window
     * pass touches through instead of handling them, and hiding clears that flag. Nothing happens
     * when the current layout has no progress_dialog view.
     */
    private void showProgressDialog(boolean show) {

        View progressDialog = findViewById(R.id.progress_dialog);

        if (progressDialog == null) return;

        if (show) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Tints the action bar with the tab layout's top-bar color, then builds the screen through
     * load. Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
     * #12, so a bad color only skips the tinting. Any other exception during setup finishes the
     * activity and is reported to Crashlytics; a failure of the report itself is ignored.
     */
    private void initLoad(TabLayoutContent content) {
        try {
            if (content != null && !TextUtils.isEmpty(content.getTopBarColor())) {
                try {
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(content.getTopBarColor())));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            load(content);

            // Uses the action_menu item here, while onResume uses the menu's last item. Both
            // checks are skipped when no menu has been created yet.
            if (menu != null) Helper.checkNotificationIcon(this, menu.findItem(R.id.action_menu));

        } catch (Exception e) {
            finish();
            e.printStackTrace();
            try {
                Crashlytics.logException(e);
            } catch (Exception e2) {
                //non fatal error, ignore
            }
        }
    }

    /**
     * MainLayoutCallback entry point used by the layout fragment to ask for fresh data.
     */
    @Override public void refresh() {
        updateSmartLayout();
    }

    /**
     * Requests the tab layout again and hands the result to the fragment, or reload(null) on
     * error. When the fragment is null, as on the old layout, only the progress overlay is hidden,
     * which happens after either result.
     */
    private void updateSmartLayout() {
        RetrofitTasks.getTabLayout(this, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                if(mainLayoutFragment != null) {
                    mainLayoutFragment.reload((TabLayoutContent) o);
                }

                showProgressDialog(false);
            }

            @Override
            public void onError() {
                if(mainLayoutFragment != null) {
                    mainLayoutFragment.reload(null);
                }

                showProgressDialog(false);
            }
        });
    }

    /**
     * Builds one of the two screens into activity_main_layout_wrapper, then starts the side tasks
     * shared by both. The global-layout listener fires after the next layout pass, hides the
     * progress overlay 500 ms later and removes itself, so later layout passes do not post the
     * hide again.
     */
    private void load(TabLayoutContent content) {
        activity_main_layout_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity_main_layout_wrapper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(false);
                    }
                }, 500);

                activity_main_layout_wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Tab-layout branch. It inflates activity_main_layout and places one AppLayoutFragment
        // under the tag smartLayout in main_layout_container. An intentVod extra is wrapped in a
        // FeaturedContentDTO and a categoryId extra is passed as a string; each becomes null when
        // its extra is absent.
        if(hasTabLayout) {
            getLayoutInflater().inflate(R.layout.activity_main_layout, activity_main_layout_wrapper, true);

            if(mainLayoutFragment == null) {
                getSupportFragmentManager().findFragmentByTag("smartLayout");
            }

            if(mainLayoutFragment == null) {
                mainLayoutFragment = AppLayoutFragment.newInstance(content,
                        getIntent() != null && getIntent().hasExtra("intentVod") ? new FeaturedContentDTO((VideoOnDemand) getIntent().getSerializableExtra("intentVod")) : null,
                        getIntent() != null && getIntent().hasExtra("categoryId") ? getIntent().getStringExtra("categoryId") : null);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_container, mainLayoutFragment, "smartLayout").setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right).commit();
        }
        else {
            if (applicationLayout != null && !applicationLayout.getHasFeaturedContent()) {
                resellerDTO.setEnableFeaturedContentScroll(false);
            }

            getLayoutInflater().inflate(R.layout.activity_main, activity_main_layout_wrapper, true);

            init();
            setupLayout();

            swipeView.setOnRefreshListener(this);
            setUpListeners();
        }

        // These steps run for both branches: the location permission request and the location
        // listener setup. A notification fetch also runs when the last sync is older than 3 hours;
        // a sync 4 hours ago triggers it, one 2 hours ago does not.
        findUserLocation();
        initLocationApi();
        if(SharedPreferencesHelper.getNotificationLastSyncTime() < (new Date().getTime() - DateTimeParser.hours(3))) {
            RetrofitTasks.getUserNotifications(this, null);
        }

        // refreshTokenIfNeeded may start a token refresh or a data sync. revertUser runs only
        // while the stored flag asks for it.
        refreshTokenIfNeeded();
        if(SharedPreferencesHelper.getToRevertUser()) {
            RetrofitTasks.revertUser();
        }

        Logger.log(" resellerDTO.isContinueWatching()  " + (resellerDTO != null && resellerDTO.isContinueWatching())) ;
        // The last watched item is fetched only when the reseller enables continue watching and
        // the user did not log in with skip.
        if (resellerDTO != null && resellerDTO.isContinueWatching()) {
            if(!SharedPreferencesHelper.getLoggedWithSkip()) {
                getLastWatched();
            }
        }

        startService(new Intent(this, KillingAppDetectorService.class));

        // A closeFloatingPlayer extra set to true broadcasts the close action, the same one
        // showFloatingPlayerIfNeeded and onDestroy send.
        if(getIntent().hasExtra("closeFloatingPlayer")) { // hide floating when coming from player
            if(getIntent().getBooleanExtra("closeFloatingPlayer", false)) {
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction(getString(R.string.close_float_action));
                sendBroadcast(intentBroadcast);
            }
        }

        showFloatingPlayerIfNeeded();
    }

    /**
     * Adds a FloatingPlayerFragment into activity_main_wrapper when the reseller asks for floating
     * on start or for starting with continue-watching content. On Android M and later the overlay
     * permission is also required. It returns without adding anything when the activity was opened
     * with a data URI, when AppController reports a floating player already playing, or when the
     * from extra is videoPlayer. Before adding, it broadcasts the close action.
     */
    private void showFloatingPlayerIfNeeded() {
        if(resellerDTO != null && (resellerDTO.isShowFloatingOnStart() || resellerDTO.isStartWithContentFromContinueWatching())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                //if played deep link or floating is playing return, do not show floating
                if((getIntent() != null && getIntent().getData() != null) || AppController.isFloatingPlaying || (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("videoPlayer"))) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(getString(R.string.close_float_action));
                sendBroadcast(intent);

                FloatingPlayerFragment fragment = new FloatingPlayerFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.activity_main_wrapper, fragment, FloatingPlayerFragment.TAG);
                transaction.commit();
            }
        }
    }

    /**
     * Builds the action-bar view with the selfie-ad icon: a horizontal LinearLayout holding the
     * standard custom view, sized to its content and centred vertically, followed by a FrameLayout
     * with the icon that opens SelfieAdCreateActivity. Vertical padding is default_margins_double
     * / 1.4, so 28 px becomes 20 px after the int cast; horizontal padding is default_margin. With
     * the search bar shown, the frame's left margin is one title-bar icon width plus twice that
     * vertical padding. resellerDTO must be non-null, which setABar checks.
     */
    private void populateActionBar()  {
        ImageView view = new ImageView(this);
        int padding = (int) (getResources().getDimension(R.dimen.default_margins_double) / 1.4);
        int padding2 = (int) getResources().getDimension(R.dimen.default_margin);
        view.setPadding(padding2, padding, padding2, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainLayoutActivity.this, SelfieAdCreateActivity.class));
            }
        });

        view.setImageDrawable(getResources().getDrawable(R.drawable.selfie_ads));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(!resellerDTO.getHideSearchBar()) {
            frameParams.setMargins((int) getResources().getDimension(R.dimen.default_icons_title_bar) + padding*2, padding2, padding, padding2);
        }
        else {
            frameParams.setMargins(padding, padding2, padding, padding2);
        }
        frameParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(frameParams);

        View actionBarCustomView = Helper.createActionBarCustomView(this, true, true);
        LinearLayout.LayoutParams layoutParamsActionBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        actionBarCustomView.setLayoutParams(layoutParamsActionBar);
        ((LinearLayout.LayoutParams)actionBarCustomView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        linearLayout.addView(actionBarCustomView);
        frameLayout.addView(view);
        linearLayout.addView(frameLayout);

        getSupportActionBar().setCustomView(linearLayout);
    }

    /**
     * Starts updates on whichever of the network and GPS providers exist, with a minimum interval
     * of 120000 ms (2 minutes) and a minimum distance of 1000 m. It needs both the manager and the
     * listener from initLocationApi. If the network provider exists and neither fine nor coarse
     * location is granted, it returns before the GPS request too.
     */
    private void initLocationManager() {
        if (locationManager != null && locationListener != null) {
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120000, 1000, locationListener);
            }

            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000, 1000, locationListener);
            }
        }
    }

    /**
     * Binds the views of activity_main, so it is valid only after load inflates that layout. It
     * also creates and registers the token receiver, which is why the receiver exists only on this
     * branch.
     */
    private void init() {
        part_main_layout_submenu_wrapper = (LinearLayout) findViewById(R.id.part_main_layout_submenu_wrapper);

        main_submenu_vods_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_vods_wrapper);
        main_submenu_vods_selector = findViewById(R.id.main_submenu_vods_selector);

        main_wrapper = (LinearLayout) findViewById(R.id.main_wrapper);
        main_submenu_shows_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_shows_wrapper);
        main_submenu_shows_selector = findViewById(R.id.main_submenu_shows_selector);

        main_submenu_news_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_news_wrapper);
        main_submenu_news_selector = findViewById(R.id.main_submenu_news_selector);

        main_submenu_youtube_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_youtube_wrapper);
        main_submenu_youtube_selector = findViewById(R.id.main_submenu_youtube_selector);
        main_submenu_youtube = (TextView) findViewById(R.id.main_submenu_youtube);

        main_submenu_app_layout_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_app_layout_wrapper);
        main_submenu_app_layout_selector = findViewById(R.id.main_submenu_app_layout_selector);

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        main_content_wrapper = (LinearLayout) findViewById(R.id.main_content_wrapper);
        main_vod_content_wrapper = (LinearLayout) findViewById(R.id.main_vod_content_wrapper);
        main_show_content_wrapper = (LinearLayout) findViewById(R.id.main_show_content_wrapper);
        main_news_content_wrapper = (LinearLayout) findViewById(R.id.main_news_content_wrapper);
        main_youtube_content_wrapper = (LinearLayout) findViewById(R.id.main_youtube_content_wrapper);
        content_recycler_view = (RecyclerView) findViewById(R.id.content_recycler_view);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    /**
     * Chooses between the old layout and the smart layout. The old layout is used when there is no
     * application layout, or when the layout has no content and shows subscribed channels neither
     * on top nor on bottom. An empty content list with showSubscribedContentOnTop true still gives
     * the smart layout. The old branch sets up only the horizontal featured strip, the channels
     * submenu and the column count; it sets no content adapter.
     */
    private void setupLayout() {
        Logger.log(" applicationLayout " + applicationLayout);

        if (applicationLayout == null
                || ((applicationLayout.getContent() == null || applicationLayout.getContent().size() <= 0) && (!applicationLayout
                .getShowSubscribedContentOnTop() && !applicationLayout.getShowSubscribedContentOnBottom()))) {
            //Old layout
            featured_recycler_view = (RecyclerView) findViewById(R.id.featured_recycler_view);
            if (applicationLayout != null) {
                if (applicationLayout.getHasFeaturedContent()) {
                    featuredLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    featured_recycler_view.setHasFixedSize(true);
                    featured_recycler_view.setLayoutManager(featuredLayoutManager);
                    featured_recycler_view.setVisibility(View.VISIBLE);
                } else {
                    featured_recycler_view.setVisibility(View.GONE);
                }
            }

            View channelsMenu = findViewById(R.id.part_channels_submenu);

            if(channelsMenu != null) {
                channelsMenu.setVisibility(View.VISIBLE);
            }

            columns = Helper.calculateColumnsLayoutGrid(this);
        } else {//Smart Layout
            setupTabs();
            prepareLayout();
        }
    }

    /**
     * Sets up the submenu tabs. The weight starts at 1 for the app-layout tab, grows by one for
     * each enabled tab, and becomes the wrapper's weightSum; with VOD and news enabled it is 3. A
     * tab's fragment is opened only while activeSet is still false, so at most one of the four tab
     * fragments is opened by these checks.
     */
    private void setupTabs() {
        View submenuPart = findViewById(R.id.part_main_layout_submenu);
        boolean activeSet = false;
        if("5806a36b2cdc30eb9619f678".equals("56b3765be4b0b76386bab72f")) {
            Logger.log("applicationLayoutapplicationLayout: " + applicationLayout);
            if(applicationLayout.isShowVodTab() || applicationLayout.getShowShowsTab()) {
                if(part_main_layout_submenu_wrapper != null) {
                    // move the vods tab to the first place, it gets selected below
                    part_main_layout_submenu_wrapper.removeView(main_submenu_vods_wrapper);
                    part_main_layout_submenu_wrapper.addView(main_submenu_vods_wrapper, 0);
                }
                else {
                    showAppLayout();
                    activeSet = true;
                }

            }
            else {
                showAppLayout();
                activeSet = true;
            }
        }
        else {
            showAppLayout();
            activeSet = true;
        }

        if ("5806a36b2cdc30eb9619f678".equals("592ed04e2cdc2e939ad7a194")) {
            ((TextView)submenuPart.findViewById(R.id.main_submenu_vods)).setText(getString(R.string.podcasts).toUpperCase());
        }

        int weight = 1;

        // VOD tab: made visible, counted in the weight, and opened when no tab is active yet. The
        // shows, news and YouTube tabs below follow the same steps.
        if (applicationLayout.isShowVodTab()) {
            weight++;
            submenuPart.setVisibility(View.VISIBLE);
            main_submenu_vods_wrapper.setVisibility(View.VISIBLE);
            if(!activeSet) {
                activeSet = true;
                showVodsFragment(true);
            }
        } else {
            main_submenu_vods_wrapper.setVisibility(View.GONE);
        }

        if (applicationLayout.getShowShowsTab()) {
            weight++;
            submenuPart.setVisibility(View.VISIBLE);
            main_submenu_shows_wrapper.setVisibility(View.VISIBLE);
            if(!activeSet) {
                activeSet = true;
                showShowsFragment(true);
            }
        } else {
            main_submenu_shows_wrapper.setVisibility(View.GONE);
        }

        if (applicationLayout.getShowNewsTab()) {
            weight++;
            submenuPart.setVisibility(View.VISIBLE);
            main_submenu_news_wrapper.setVisibility(View.VISIBLE);
            if(!activeSet) {
                activeSet = true;
                showNewsFragment(true);
            }
        } else {
            main_submenu_news_wrapper.setVisibility(View.GONE);
        }

        // The YouTube tab appears for either flag. Its label is youtube when the plain tab is
        // enabled, and youtube_plus when only the news variant is.
        if (applicationLayout.isShowYoutubeTab() || applicationLayout.isShowYoutubeNewsTab()) {

            if (applicationLayout.isShowYoutubeTab()) {
                main_submenu_youtube.setText(getString(R.string.youtube));
            } else {
                main_submenu_youtube.setText(getString(R.string.youtube_plus));
            }

            weight++;
            submenuPart.setVisibility(View.VISIBLE);
            main_submenu_youtube_wrapper.setVisibility(View.VISIBLE);
            if(!activeSet) {
                activeSet = true;
                showYoutubeFragment(true);
            }
        } else {
            main_submenu_youtube_wrapper.setVisibility(View.GONE);
        }

        part_main_layout_submenu_wrapper.setWeightSum(weight);

        // Locks portrait when the layout explicitly forbids landscape for this device kind; a null
        // setting leaves the orientation free. SharedPreferencesHelper.getDevice() must return a
        // device with a kind here.
        if (applicationLayout.getAllowLandscapePhones() != null
                && !applicationLayout.getAllowLandscapePhones()
                && SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (applicationLayout.getAllowLandscapeTablets() != null
                && !applicationLayout.getAllowLandscapeTablets()
                && SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Sizes the featured strip from the display: one third of the height in landscape, half
        // the width in portrait. A 1080 x 1920 portrait screen gives 540 px, and a 1920 x 1080
        // landscape screen gives 360 px.
        featured_recycler_view = (RecyclerView) findViewById(R.id.featured_recycler_view);
        if (applicationLayout.getHasFeaturedContent()) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 3);
                featured_recycler_view.setLayoutParams(params);
            }
            else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 2);
                featured_recycler_view.setLayoutParams(params);
            }
            featuredLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            featured_recycler_view.setHasFixedSize(true);
            featured_recycler_view.setLayoutManager(featuredLayoutManager);
            featured_recycler_view.setVisibility(View.VISIBLE);
            // With featured scrolling enabled, the separate strip and the submenu are hidden;
            // populateRecyclerContent then adds a feature_content row at the top of the content
            // list. Otherwise the strip gets its own adapter through populateFeaturedContent.
            if (resellerDTO != null && featured_recycler_view != null && resellerDTO.getFeaturedContents() != null) {
                if(!resellerDTO.isEnableFeaturedContentScroll()) {
                    populateFeaturedContent();
                }
                else {
                    View submenu = findViewById(R.id.part_main_layout_submenu);
                    submenu.setVisibility(View.GONE);

                    featured_recycler_view.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Without featured content, the content list gets the full height.
            featured_recycler_view.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content_recycler_view.setLayoutParams(params);
        }
    }

    /**
     * Merges subscribed channels with the layout content. With content on top, each cached channel
     * is wrapped first, and layout items whose id matches a subscribed channel are dropped;
     * channels A and B with content [B, X] give [A, B, X], with B as the channel. subscribedIds is
     * filled only in that branch, so when top and bottom are both enabled the bottom loop adds
     * nothing new.
     */
    private void prepareLayout() {
        List<ChannelDTO> subscribedChannels = SharedPreferencesHelper.getChannels();
        List<FeaturedContentDTO> finalContent = new ArrayList<>();
        List<String> subscribedIds = new ArrayList<>();

        if(applicationLayout.getShowSubscribedContentOnTop()) {//Subscribed content on top
            if(subscribedChannels != null) {
                for(ChannelDTO channelDTO : subscribedChannels) {
                    finalContent.add(new FeaturedContentDTO(channelDTO, channelDTO.getImage(), SCREEN_POSITION_CHANNELS));
                    subscribedIds.add(channelDTO.getId());
                }
            }

            if(applicationLayout.getContent() != null) {
                for(FeaturedContentDTO content : applicationLayout.getContent()) {
                    if(!subscribedIds.contains(content.getId())) {
                        finalContent.add(content);
                    }
                }
            }
        }
        else {
            if(applicationLayout.getContent() != null) {
                finalContent.addAll(applicationLayout.getContent());
            }
        }

        if(applicationLayout.getShowSubscribedContentOnBottom()) {//Subscribed content on bottom
            if(subscribedChannels != null) {
                for(ChannelDTO channelDTO : subscribedChannels) {
                    if(!subscribedIds.contains(channelDTO.getId())) {
                        finalContent.add(new FeaturedContentDTO(channelDTO, channelDTO.getImage(), SCREEN_POSITION_CHANNELS));
                    }
                }
            }
        }

        // The cached last-played item, if any, is put first and marked continue_watching.
        // getLastWatched later updates it in place when the server replies.
        applicationLayoutContent = new ArrayList<>();

        if(resellerDTO.isContinueWatching()) {
            FeaturedContentDTO lastFeatured = SharedPreferencesHelper.getLastPlayedFeatured();
            if(lastFeatured != null) {
                lastFeatured.setAdapterItemType("continue_watching");
                applicationLayoutContent.add(lastFeatured);
            }
        }

        applicationLayoutContent.addAll(finalContent);

        // applicationLayoutContent is assigned before the layout manager is built. Each manager is
        // created only when that list is non-null, and the weighted span lookup reads it.
        setupRecyclerManagerAppLayout();
        populateApplicationLayoutContent(applicationLayoutContent, null, "prepareLayout");
    }

    /**
     * Gathers the ids of youtube_video items that have an image into a comma-joined string; ids a1
     * and b2 give a1,b2 once the trailing comma is cut. With at least one id, the metadata is
     * fetched and populateRecyclerContent runs from the callback. Otherwise the normal adapter is
     * created and the list filled at once with youtubeItems as passed, which is null from both
     * callers here.
     */
    private void populateApplicationLayoutContent(List<FeaturedContentDTO> finalContent, Map<String, YoutubeReponse.Items> youtubeItems, String from) {
        Logger.log("populateApplicationLayoutContent " + finalContent.size() + " " + from);
        String youtube_videos = "";
        for(FeaturedContentDTO content : finalContent) {
            if(content != null && content.getImage() != null && content.getType().equals("youtube_video")) {
                youtube_videos += content.getId() + ",";
            }
        }
        Logger.log("populateApplicationLayoutContent" + finalContent.size() + " " + from);

        if(youtube_videos.length() > 0) {
            getSingleYoutubeVideo(finalContent, youtube_videos.substring(0, youtube_videos.length() - 1));
        }
        else {
            mainLayoutNormalAdapter = new MainLayoutAdapter(MainLayoutActivity.this, youtubeItems, applicationLayout.isShowTitles(), applicationLayout.isShowWatermark());
            populateRecyclerContent(finalContent, youtubeItems);
        }
    }

    /**
     * Fills the content RecyclerView. With featured scrolling on, a placeholder row typed
     * feature_content goes first. If finalContent is null or empty, nothing is set and the current
     * adapter stays. screenPosition decides which adapter field receives the new adapter.
     */
    private void populateRecyclerContent(List<FeaturedContentDTO> finalContent, Map<String, YoutubeReponse.Items> youtubeItems) {
        List<FeaturedContentDTO> finalJustOneScrollContents = new ArrayList<>();

        if(resellerDTO.isEnableFeaturedContentScroll()) {
            FeaturedContentDTO content = new FeaturedContentDTO();
            content.setAdapterItemType("feature_content");
            content.setWeight(columns); // full row
            finalJustOneScrollContents.add(content);
        }

        if (finalContent != null && finalContent.size() > 0) {
            finalJustOneScrollContents.addAll(finalContent);
            Logger.log("content_recycler_view setAdapter bef : " + screenPosition);

            // The featured-content color is applied to main_wrapper and the action bar only inside
            // this title-color branch, so it has no effect without a title background color. Each
            // unparsable color in a try block is only printed.
            if (applicationLayout.getTitleBackgroundColor() != null
                    && !TextUtils.isEmpty(applicationLayout.getTitleBackgroundColor())) {
                try {
                    content_recycler_view.setBackgroundColor(Color.parseColor(applicationLayout.getTitleBackgroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (applicationLayout.getFeaturedContentColor() != null
                        && !TextUtils.isEmpty(applicationLayout.getFeaturedContentColor())) {
                    try {
                        main_wrapper.setBackgroundColor(Color.parseColor(applicationLayout.getFeaturedContentColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(applicationLayout.getFeaturedContentColor())));
                    }
                }
            }

            // Both adapters report scrolling into the same currentOffset and currentScrollPosition
            // fields.
            if(screenPosition == SCREEN_POSITION_CHANNELS) {
                mainLayoutRecyclerAdapterForCategory = new MainLayoutRecAdapter(MainLayoutActivity.this,
                        finalJustOneScrollContents, youtubeItems, applicationLayout, this, columns,
                        new PositionCallback() {
                            @Override public void offset(int offset) {
                                currentOffset = offset;
                            }

                            @Override public void position(int position) {
                                currentScrollPosition = position;
                            }
                        });
                content_recycler_view.setAdapter(mainLayoutRecyclerAdapterForCategory);
            }
            else {
                mainLayoutRecyclerAdapter = new MainLayoutRecAdapter(MainLayoutActivity.this,
                        finalJustOneScrollContents, youtubeItems, applicationLayout, this, columns,
                        new PositionCallback() {
                            @Override public void offset(int offset) {
                                currentOffset = offset;
                            }

                            @Override public void position(int position) {
                                currentScrollPosition = position;
                            }
                        });
                content_recycler_view.setAdapter(mainLayoutRecyclerAdapter);
            }

            content_recycler_view.setVisibility(View.VISIBLE);
            swipeView.setVisibility(View.VISIBLE);
            Logger.log("content_recycler_view setAdapter bef 3 ");
        }
    }

    /**
     * Sets the adapter of the separate featured strip. The infinite-loop flag is read from a fresh
     * reseller copy, and any exception while reading it leaves the flag false.
     * FeatureContentHelper.createTimer receives the adapter and the strip after the adapter is
     * attached.
     */
    private void populateFeaturedContent() {
        boolean allowInfinityLoop = false;
        try {
            allowInfinityLoop = SharedPreferencesHelper.getFullReseller().getAllowInfinityLoop();
        } catch (Exception e) {
            Logger.logError("allowInfinityLoop ", e);
        }
        FeaturedAdapter adapter = new FeaturedAdapter(this, resellerDTO.getFeaturedContents(), allowInfinityLoop);
        featured_recycler_view.setAdapter(adapter);
        FeatureContentHelper.createTimer(adapter, featured_recycler_view);
    }

    /**
     * Builds the grid for the smart layout from the layout type. list uses 1 column in portrait
     * and 2 in landscape, grid uses 2 and 4, and any other type gets weighted tiles. In every case
     * position 0 spans the full row while featured scrolling is on, matching the header row that
     * populateRecyclerContent inserts. Each manager is set only when applicationLayoutContent is
     * non-null.
     */
    private void setupRecyclerManagerAppLayout() {
        if(applicationLayout.getType().equals("list")) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 2;
            }
            else {
                columns = 1;
            }

            if(applicationLayoutContent != null) {
                GridLayoutManager manager = new GridLayoutManager(this, columns);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Position 0 is the feature_content placeholder only while featured
                        // scrolling is on; otherwise it is an ordinary item with span 1.
                        if(position == 0 && resellerDTO.isEnableFeaturedContentScroll()) {
                            return manager.getSpanCount();
                        }
                        else {
                            return 1;
                        }
                    }
                });
                content_recycler_view.setLayoutManager(manager);
            }
        }
        else if(applicationLayout.getType().equals("grid")) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 4;
            }
            else {
                columns = 2;
            }

            if(applicationLayoutContent != null) {
                GridLayoutManager manager = new GridLayoutManager(this, columns);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if(position == 0 && resellerDTO.isEnableFeaturedContentScroll()) {
                            return manager.getSpanCount();
                        }
                        else {
                            return 1;
                        }
                    }
                });
                content_recycler_view.setLayoutManager(manager);
            }
        }
        else {// weighted tiles
            // Weighted tiles: the span count is 4 in portrait and 8 in landscape, while columns,
            // used as the header row's weight, is 2 and 4. Each item spans its own weight, or 4
            // when the weight is null, zero or negative, or when the position lies past the list.
            // In landscape, weight 2 fills a quarter row and the default 4 fills half of it. A
            // weight above the span count makes GridLayoutManager throw.
            columns = 2;
            int totalColumns = 4;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 4;
                totalColumns = 8;
            }

            if(applicationLayoutContent != null) {
                GridLayoutManager manager = new GridLayoutManager(this, totalColumns);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if(position == 0 && resellerDTO.isEnableFeaturedContentScroll()) {
                            return manager.getSpanCount();
                        }

                        else if(resellerDTO.isEnableFeaturedContentScroll()) {
                            // Past the header, the adapter position is one ahead of the index in
                            // applicationLayoutContent, so it is shifted back before the lookup.
                            // Without the shift, position 1 would read the second item instead of
                            // the first.
                            position--;
                        }

                        if(position < applicationLayoutContent.size()) {
                            FeaturedContentDTO featuredContentDTO = applicationLayoutContent.get(position);
                            if(featuredContentDTO != null) {
                                if(featuredContentDTO.getWeight() == null) {
                                    return 4;
                                }else if(featuredContentDTO.getWeight() > 0) {
                                    return featuredContentDTO.getWeight();
                                }
                                return 4;
                            }
                            return 4;
                        }
                        else {
                            return 4;
                        }
                    }
                });
                content_recycler_view.setLayoutManager(manager);
            }
        }
    }

    /**
     * Replaces the VOD container with a new VodFragment after removing the other tab fragments.
     * With featured scrolling on, the list's last scroll position and offset are passed under
     * position and offset; showAppLayout later reads the fragment's own position back. Content
     * containers of other tabs become GONE, while their selector bars become INVISIBLE and keep
     * their space in the submenu.
     */
    private void showVodsFragment(boolean fromTab) {
        clearFragments();

        vodFragment = VodFragment.newInstance();

        Bundle bundle = new Bundle();
        if(resellerDTO.isEnableFeaturedContentScroll()) {
            bundle.putInt("position", currentScrollPosition);
            bundle.putInt("offset", currentOffset);
        }
        bundle.putBoolean("from_tab", fromTab);
        vodFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_vod_content_wrapper, vodFragment, VOD_FRAGMENT).commit();

        main_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);
        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.VISIBLE);

        main_vod_content_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as the VOD tab, for ShowsCategoriesFragment and without scroll arguments: other
     * tab fragments are removed, and only the shows container and selector are shown.
     */
    private void showShowsFragment(boolean fromTab) {
        clearFragments();
        Fragment showsFragment = ShowsCategoriesFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_tab", fromTab);
        showsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_show_content_wrapper, showsFragment, SHOWS_FRAGMENT).commit();

        main_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.VISIBLE);

        main_show_content_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern for NewsFragment in the news container.
     */
    private void showNewsFragment(boolean fromTab) {
        clearFragments();

        Fragment newsFragment = NewsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_tab", fromTab);
        newsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.main_news_content_wrapper, newsFragment, NEWS_FRAGMENT).commit();

        main_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);
        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.VISIBLE);
        main_news_content_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * YoutubeVideosFragment goes through the platform FragmentManager, not the support one. This
     * is why clearFragments looks for it there.
     */
    private void showYoutubeFragment(boolean fromTab) {
        clearFragments();

        YoutubeVideosFragment youtubeFragment = YoutubeVideosFragment.newInstance(true, null, null);

        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_tab", fromTab);
        youtubeFragment.setArguments(bundle);
        transaction.replace(R.id.main_youtube_content_wrapper, youtubeFragment, YOUTUBE_FRAGMENT).commit();

        main_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.VISIBLE);

        main_youtube_content_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so it can serve as a click handler. It opens the item from the last
     * getLastWatched reply through the same routing as list taps, without a list.
     */
    public void lastWatchedClick(View v) {
        if(lastWatchedFeatured != null) {
            layoutItemClick(null, lastWatchedFeatured, null);
        }
    }

    /**
     * Fetches the last watched item with the stored access and auth tokens. On a successful
     * non-null reply, it keeps the reply, updates the first continue_watching entry of
     * applicationLayoutContent and refreshes the main adapter. It then saves the reply as the last
     * played item, so the next prepareLayout starts from it. The in-list update is skipped when
     * the main adapter or the list does not exist yet; failures are only logged.
     */
    private void getLastWatched() {
        Logger.log("getLastWatched  called");
        AppController.getInstance().getApiInterface().getLastWatched(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<FeaturedContentDTO>() {
            @Override
            public void onResponse(Call<FeaturedContentDTO> call, Response<FeaturedContentDTO> response) {
                Logger.log("getLastWatched  response "+response.body());
                if (response.isSuccessful() && response.body() != null){
                    lastWatchedFeatured = response.body();
                    Logger.log("getLastWatched  applicationLayoutContent "+applicationLayoutContent);
                    if(mainLayoutRecyclerAdapter != null && applicationLayoutContent != null && !applicationLayoutContent.isEmpty()) {
                        for (FeaturedContentDTO featuredContentDTO : applicationLayoutContent) {
                            if (featuredContentDTO.getAdapterItemType() != null && featuredContentDTO.getAdapterItemType().equals("continue_watching")) {
                                Logger.log("getLastWatched  featuredContentDTO " + featuredContentDTO.getId() + " -- " +lastWatchedFeatured.getId());

                                // Only id and type are copied, so the entry keeps the image and
                                // other fields it got from the cached item in prepareLayout.
                                featuredContentDTO.setId(response.body().getId());
                                featuredContentDTO.setType(response.body().getType());
                                mainLayoutRecyclerAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    SharedPreferencesHelper.putLastPlayedFeatured(response.body());
                }
            }

            @Override
            public void onFailure(Call<FeaturedContentDTO> call, Throwable t) {
                Logger.log("getLastWatched error "+ t.toString());
            }
        });
    }

    /**
     * Loads one category into the same content list. categoryID is stored before the call, so
     * onRefresh can repeat it. The reply is cached when the layout shows likes and active users.
     * An empty reply leaves the screen as it was.
     */
    private void getContentByCategory(String categoryID) {
        this.categoryID = categoryID;
        AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), categoryID)
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                if(response.isSuccessful() && response.body() != null) {
                    if(applicationLayout.isShowInfoForLikesAndActiveUsers()) {
                        SharedPreferencesHelper.setLastCategoryContent(response.body());
                    }
                    Logger.log("getContentByCategories success " +call);
                    if(response.body().size() > 0) {
                        // screenPosition is switched before populating, because
                        // populateRecyclerContent reads it to put the adapter into
                        // mainLayoutRecyclerAdapterForCategory.
                        screenPosition = SCREEN_POSITION_CHANNELS;
                        setupRecyclerManagerChannels();
                        populateApplicationLayoutContent(response.body(), null, "getContentByCategory");
                    }
                }
                else {
                    try {
                        Logger.log("getContentByCategories error 1 " +response.code() + " " + response.errorBody() + " " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                Logger.logError("getContentByCategories error 2", t);
            }
        });

    }

    /**
     * Category grid: in landscape, 4 columns for a grid category type and 2 otherwise; in
     * portrait, 2 and 1. These managers have no span lookup, and columns is left unchanged.
     */
    private void setupRecyclerManagerChannels() {
        Logger.log("setupRecyclerManagerChannels error 2");
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(resellerDTO != null && resellerDTO.getAppLayoutCategoryType() != null
                    && resellerDTO.getAppLayoutCategoryType().equals("grid")) {
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, 4));
            }
            else {
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, 2));
            }
        }
        else {
            if(resellerDTO != null && resellerDTO.getAppLayoutCategoryType() != null
            && resellerDTO.getAppLayoutCategoryType().equals("grid")) {
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, 2));
            }
            else {
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
            }
        }
    }

    /**
     * Routes a tapped item. A ChannelDTO opens the live player directly; any other non-null object
     * must be a FeaturedContentDTO, and it replaces the featuredContentDTO argument. The
     * viewed-content analytics event is sent inside a try before the null check, so a null item
     * only logs an error there. A missing type returns, and an unknown type does nothing.
     * Channels, radios, VODs, news, shows and YouTube playlists and single videos are looked up in
     * the cached catalogue by id; a miss goes to prepareVoucherCode.
     */
    private void layoutItemClick(Object object, FeaturedContentDTO featuredContentDTO, final List<?> vodList) {

        if (object != null && object instanceof ChannelDTO) {
            ChannelDTO channelDTO = (ChannelDTO) object;

            //SUBSCRIBED Channel Click
            Intent intent = new Intent(MainLayoutActivity.this, LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromChannels");
            intent.putExtra("intentChannel", new Channel(channelDTO));
            startActivity(intent);
        } else {
            if (object != null) {
                featuredContentDTO = (FeaturedContentDTO) object;
            }

            try {
                FacebookAnalytics.logViewedContentEvent(featuredContentDTO.getType(), featuredContentDTO.getName(), featuredContentDTO.getId(), "", 0.0);
            } catch (Exception e) {
                Log.e("FacebookAnalytics", "logViewedContentEvent: ", e);
            }

            if(featuredContentDTO == null || featuredContentDTO.getType() == null) {
                return;
            }

            switch (featuredContentDTO.getType()) {
                case "channel":
                    ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(featuredContentDTO.getId());

                    if (channelDTO != null) {
                        Intent intent = new Intent(MainLayoutActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromChannels");

                        intent.putExtra("intentChannel", new Channel(channelDTO));
                        startActivity(intent);
                    } else {
                        prepareVoucherCode();
                    }
                    break;

                case "radio":
                    RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(featuredContentDTO.getId());

                    if (radioDTO != null) {
                        Radio radio = new Radio(radioDTO, null);
                        Intent intent = new Intent(MainLayoutActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromRadio");
                        // The stream URL comes from ConnectionHelper, built from the radio's id
                        // and external stream type, and is passed alongside the Radio.
                        intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                        intent.putExtra("intentRadio", radio);
                        startActivity(intent);
                    } else {
                        prepareVoucherCode();
                    }
                    break;

                case "vod": {
                    VideoOnDemandDTO videoOnDemandDTO = SharedPreferencesHelper.getVodById(featuredContentDTO.getId());

                    if (videoOnDemandDTO != null) {
                        Intent intent = new Intent(MainLayoutActivity.this, VodDetailsActivity.class);
                        // When a list is given, the ids of its FeaturedContentDTO entries are sent
                        // as a JSON array string under vodList; ids v1 and v2 become ["v1","v2"],
                        // and other element types are skipped. The VOD is wrapped with its first
                        // category, or with null when it has none.
                        if(vodList != null) {
                            List<String> vodIDs = new LinkedList<>();
                            for(Object o : vodList) {
                                if(o instanceof FeaturedContentDTO) {
                                    vodIDs.add(((FeaturedContentDTO) o).getId());
                                }
                            }

                            if(videoOnDemandDTO.getCategories() != null && videoOnDemandDTO.getCategories().size() > 0) {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, videoOnDemandDTO.getCategories().get(0)));
                            }
                            else {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, null));
                            }

                            intent.putExtra("vodList", new Gson().toJson(vodIDs));
                        }
                        else {
                            if(videoOnDemandDTO.getCategories() != null && videoOnDemandDTO.getCategories().size() > 0) {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, videoOnDemandDTO.getCategories().get(0)));
                            }
                            else {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, null));
                            }
                        }

                        startActivity(intent);
                    } else {
                        prepareVoucherCode();
                    }

                    break;
                }
                case "news": {
                    // News items follow the VOD path, but they are looked up among the cached news
                    // and open the same detail activity.
                    VideoOnDemandDTO videoOnDemandDTO = SharedPreferencesHelper.getNewsById(featuredContentDTO.getId());

                    if (videoOnDemandDTO != null) {
                        Intent intent = new Intent(MainLayoutActivity.this, VodDetailsActivity.class);
                        if(vodList != null) {
                            List<String> vods = new LinkedList<>();
                            for(Object o : vodList) {
                                if(o instanceof FeaturedContentDTO) {
                                    vods.add(((FeaturedContentDTO) o).getId());
                                }
                            }

                            if(videoOnDemandDTO.getCategories() != null && videoOnDemandDTO.getCategories().size() > 0) {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, videoOnDemandDTO.getCategories().get(0)));
                            }
                            else {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, null));
                            }
                            intent.putExtra("vodList", new Gson().toJson(vods));
                        }
                        else {
                            if(videoOnDemandDTO.getCategories() != null && videoOnDemandDTO.getCategories().size() > 0) {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, videoOnDemandDTO.getCategories().get(0)));
                            }
                            else {
                                intent.putExtra("intentVod", new VideoOnDemand(videoOnDemandDTO, null));
                            }
                        }

                        startActivity(intent);
                    } else {
                        prepareVoucherCode();
                    }

                    break;
                }
                case "show": {
                    ShowDTO showDTO = SharedPreferencesHelper.getShowById(featuredContentDTO.getId());

                    if (showDTO != null) {
                        // A show opens VodActivityPager, with the cached ShowDTO under intentVod
                        // and from set to tvshows.
                        Intent intent = new Intent(MainLayoutActivity.this, VodActivityPager.class);
                        intent.putExtra("intentVod", showDTO);
                        intent.putExtra("from", "tvshows");
                        startActivity(intent);
                    } else {
                        prepareVoucherCode();
                    }

                    break;
                }
                // Every banner tap is first sent as a ClickBanner analytics event. The cached
                // banner's click action is then tried in order: inside_game; web with a URL
                // containing http, which also matches https, in the in-app web view; call_number;
                // and default_browser in the external browser. When no action applies, a non-empty
                // item URL opens in the web view.
                case "banner": {
                    new FirebaseAnalyticsBundleBuilder()
                            .appendBannerId(featuredContentDTO.getId())
                            .appendBannerName(featuredContentDTO.getName())
                            .buildAndSend("ClickBanner");


                    BannerDTO bannerDTO = SharedPreferencesHelper.getBannerById(featuredContentDTO.getId());
                    if(bannerDTO != null && "inside_game".equals(bannerDTO.getClickAction())) {
                        Intent intent = new Intent(this, InsideGameMainActivity.class);
                        startActivity(intent);
                    }
                    else if(bannerDTO != null && bannerDTO.getClickAction() != null && bannerDTO.getClickAction().equals("web") && bannerDTO.getClickUrl() != null
                            && bannerDTO.getClickUrl().contains("http")) {

                        Intent intent = new Intent(MainLayoutActivity.this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", bannerDTO.getClickUrl());
                        startActivity(intent);
                    }
                    else if(bannerDTO != null && "call_number".equals(bannerDTO.getClickAction())) {
                        // The dial number is the item URL with the SIM country prefix removed;
                        // with prefix +44, +441234567 becomes 1234567. When no prefix is found,
                        // getCountryZipCode returns just +, which is non-empty, so every plus sign
                        // is removed instead.
                        String number = featuredContentDTO.getUrl();
                        String countryZipCode = getCountryZipCode();
                        if(!TextUtils.isEmpty(countryZipCode)) {
                            number = number.replace(countryZipCode, "");
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                    else if(bannerDTO != null && bannerDTO.getClickAction() != null && bannerDTO.getClickAction().equals("default_browser") && bannerDTO.getClickUrl() != null
                            && bannerDTO.getClickUrl().contains("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(bannerDTO.getClickUrl()));
                        startActivity(intent);
                    }
                    else if (!TextUtils.isEmpty(featuredContentDTO.getUrl())) {
                        Intent intent = new Intent(MainLayoutActivity.this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", featuredContentDTO.getUrl());
                        startActivity(intent);
                    }
                    break;
                }
                case "application": {
                    Logger.log("featuredContentDTO " + featuredContentDTO.toString());
                    // An installed app is launched by its Android package identifier. Otherwise a
                    // confirmation dialog opens, and its positive button tries the market scheme,
                    // falling back to the store web page when no activity handles that scheme.
                    // getButton returns null before a dialog is shown, so this depends on Helper
                    // returning an already shown dialog.
                    if (Helper.isApplicationInstalled(MainLayoutActivity.this, featuredContentDTO.getIdentifierAndroid())) {
                        startActivity(getPackageManager().getLaunchIntentForPackage(featuredContentDTO.getIdentifierAndroid()));
                    } else {
                        final FeaturedContentDTO finalFeaturedContentDTO = featuredContentDTO;
                        AlertDialog dialog = Helper.showAreYouSureDialog(MainLayoutActivity.this, getString(R.string.external_application), featuredContentDTO.getName() + " " + getString(R.string.is_not_installed));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + finalFeaturedContentDTO.getIdentifierAndroid())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + finalFeaturedContentDTO.getIdentifierAndroid())));
                                }
                            }
                        });
                    }

                    break;
                }
                // VAST and local video items open the player only when an inside ad is attached;
                // without one, the tap does nothing.
                case "vast":
                case "local_video": {
                    if (featuredContentDTO.getInsideAd() != null) {
                        Intent intent = new Intent(MainLayoutActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromVast");
                        intent.putExtra("insideAd", featuredContentDTO.getInsideAd());
                        startActivity(intent);
                    }

                    break;
                }
                // With no videoType, the tap does nothing. playlist opens YoutubeActivity with the
                // current requested orientation, and singleVimeo opens WebViewVimeoActivity with
                // the id and name. Any other value is treated as a single video: if it is cached,
                // the standalone YouTube player is used when the API service reports SUCCESS, and
                // otherwise the watch page opens in WebViewActivity.
                case "youtube_video": {
                    if (featuredContentDTO.getVideoType() != null) {
                        if (featuredContentDTO.getVideoType().equals("playlist")) {
                            if (SharedPreferencesHelper.getYoutubeVideoByYoutubeId(featuredContentDTO.getId()) != null) {
                                Intent i = new Intent(MainLayoutActivity.this, YoutubeActivity.class);
                                i.putExtra("from", "fromAppLayout");
                                i.putExtra("playlistId", featuredContentDTO.getId());
                                i.putExtra("orientation", getRequestedOrientation());
                                startActivity(i);
                            } else {
                                prepareVoucherCode();
                            }
                        } else if(featuredContentDTO.getVideoType().equals("singleVimeo")) {
                            Intent intent = new Intent(MainLayoutActivity.this, WebViewVimeoActivity.class);
                            intent.putExtra("videoId", featuredContentDTO.getId());
                            intent.putExtra("intentVideoName", featuredContentDTO.getName());
                            startActivity(intent);
                        } else {
                            if (SharedPreferencesHelper.getYoutubeVideoByYoutubeId(featuredContentDTO.getId()) != null) {
                                if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {

                                    Intent youtubeVideoIntent = YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_PLAYER_API_KEY",
                                            featuredContentDTO.getId(), 0, true, false);
                                    startActivity(youtubeVideoIntent);
                                } else {
                                    Intent intent = new Intent(this, WebViewActivity.class);
                                    intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + featuredContentDTO.getId());
                                    startActivity(intent);
                                }
                            } else {
                                prepareVoucherCode();
                            }
                        }
                    }
                    break;
                }
                // A YouTube category opens YoutubeActivity without a catalogue check.
                case "youtube_category": {
                    Intent i = new Intent(MainLayoutActivity.this, YoutubeActivity.class);
                    i.putExtra("from", "fromAppLayout");
                    i.putExtra("categoryId", featuredContentDTO.getId());
                    i.putExtra("orientation", getRequestedOrientation());
                    startActivity(i);
                    break;
                }
                // Unlike the other types, this stays on this screen: the category is loaded into
                // the content list, and an OpenCategory analytics event is sent.
                case "channel_category": {
                    getContentByCategory(featuredContentDTO.getId());
                    new FirebaseAnalyticsBundleBuilder()
                            .appendCategoryId(featuredContentDTO.getId())
                            .appendCategoryName(featuredContentDTO.getName())
                            .buildAndSend("OpenCategory");

                    break;
                }
                case "singleVimeo": {
                    Intent intent = new Intent(MainLayoutActivity.this, WebViewVimeoActivity.class);
                    intent.putExtra("videoId", featuredContentDTO.getId());
                    startActivity(intent);
                    break;
                }
                case "selfie_ads": {
                    startActivity(new Intent(this, SelfieAdCreateActivity.class));
                    break;
                }
                case "inside_news": {
                    Intent intent = new Intent(MainLayoutActivity.this, InsideNewsActivity.class);
                    intent.putExtra(Constants.FEATURED_CONTENT, featuredContentDTO);
                    startActivity(intent);
                    break;
                }
                case "inside_live_event": {
                    Intent intent = new Intent(MainLayoutActivity.this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromInsideLive");
                    intent.putExtra("intentStreamingID", featuredContentDTO.getId());
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Maps the SIM country to a dialling prefix using the CountryCodes array, whose entries are
     * read as code,ISO pairs. An entry 44,GB with SIM country gb gives +44, and the first matching
     * entry wins. With no match the result is only +. Each entry needs at least two
     * comma-separated fields, or the lookup throws.
     */
    public String getCountryZipCode(){
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = "";
        if(manager != null) {
            countryIso = manager.getSimCountryIso().toUpperCase();
        }
        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(countryIso.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        return "+"+CountryZipCode;
    }

    /**
     * Shows the no-access alert after a catalogue miss. It reloads the reseller if needed and
     * returns silently when there is still none or when no shop settings are stored.
     */
    private void prepareVoucherCode() {
        if(resellerDTO == null) {
            resellerDTO = SharedPreferencesHelper.getFullReseller();
        }

        if(resellerDTO == null) {
            return;
        }

        if(!SharedPreferencesHelper.haveShopSettings()) {
            return;
        }

        Helper.showAlertNoAccess(this, getString(R.string.no_access_title), resellerDTO.isShowMessageForVaucher());
    }

    /**
     * Click handlers for the old-layout submenu. The app-layout tab returns to the list, while the
     * others open their fragments with from_tab set to true.
     */
    private void setUpListeners() {
        main_submenu_vods_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVodsFragment(true);
            }
        });

        main_submenu_shows_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShowsFragment(true);
            }
        });

        main_submenu_youtube_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYoutubeFragment(true);
            }
        });

        main_submenu_news_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewsFragment(true);
            }
        });

        main_submenu_app_layout_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppLayout();
            }
        });
    }

    /**
     * Compares the stored token's expiry, in milliseconds, with the current time. A token that
     * expires within two hours is refreshed; one expiring in 90 minutes takes this branch.
     * Otherwise the device is sent again when it was never sent or was last sent more than 6 hours
     * ago, and user, services, reseller and layout are synced when the last sync is older than an
     * hour. With no stored token, nothing happens.
     */
    private void refreshTokenIfNeeded() {
        Token token = SharedPreferencesHelper.getToken();
        if (token != null) {
            if ((token.getExpires_at() - DateTimeParser.hours(2)) < System.currentTimeMillis()) {
                RetrofitTasks.refreshTokenIfExist(this, "refreshAllOnSplash");
            } else {
                if (SharedPreferencesHelper.getSentDeviceTime() < (System.currentTimeMillis() - DateTimeParser.hours(6))
                        || !SharedPreferencesHelper.isSentDevice()) {
                    RetrofitTasks.sendUserDevice(this);
                }
                if (SharedPreferencesHelper.getLastSyncTime() < (new Date().getTime() - DateTimeParser.hours(1))) {
                    RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(this);
                }
            }
        }
    }

    /**
     * Returns to the content list. When a VodFragment and the main adapter exist, the fragment's
     * featured position and offset are copied into the adapter, and this happens before
     * clearFragments removes the tab fragments. The swipe container is shown again because the tab
     * callbacks hide it.
     */
    private void showAppLayout() {
        swipeView.setVisibility(View.VISIBLE);
        if(vodFragment != null && mainLayoutRecyclerAdapter != null) {
            //don't reset adapter, just set last vpager position
            mainLayoutRecyclerAdapter.setScrollPosition(vodFragment.getFeaturedContentPosition(), vodFragment.getFeaturedContentOffset());
        }

        clearFragments();

        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);
        main_content_wrapper.setVisibility(View.VISIBLE);
        main_submenu_app_layout_selector.setVisibility(View.VISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up each tab fragment by its tag in the FragmentManager that holds it (the platform one
     * for the YouTube tab, the support one for the others) and commits a removal for each one found.
     */
    private void clearFragments() {
        android.app.Fragment youtubeFragment = getFragmentManager().findFragmentByTag(YOUTUBE_FRAGMENT);
        if(youtubeFragment != null) {
            getFragmentManager().beginTransaction().remove(youtubeFragment).commit();
        }

        Fragment vodFragment = getSupportFragmentManager().findFragmentByTag(VOD_FRAGMENT);
        if(vodFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(vodFragment).commit();
        }

        Fragment showsFragment = getSupportFragmentManager().findFragmentByTag(SHOWS_FRAGMENT);
        if(showsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(showsFragment).commit();
        }

        Fragment newsFragment = getSupportFragmentManager().findFragmentByTag(NEWS_FRAGMENT);
        if(newsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(newsFragment).commit();
        }
    }

    private void showNoAccessWithSkipDialog(String content) {
        AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.no_access_title), getString(R.string.create_account_message));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLayoutActivity.this, LoginConnectActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the snippet part for the comma-joined ids. The fields filter limits the reply to
     * titles, default and medium thumbnail URLs, and ids, and each returned id is mapped to its
     * item. An unsuccessful HTTP reply, or one without items, also gives an empty map.
     * populateRecyclerContent then runs with the original content; mainLayoutNormalAdapter is not
     * created on this path.
     */
    private void getSingleYoutubeVideo(final List<FeaturedContentDTO> content, String ids) {
        Logger.log("getSingleYoutubeVideo " + ids);
        AppController.getInstance().getApiYoutubeInterface().getSingleVideo("snippet", ids,
                "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id", "YOUR_YOUTUBE_DATA_API_KEY")
                .enqueue(new Callback<YoutubeReponse>() {
                    @Override
                    public void onResponse(Call<YoutubeReponse> call, Response<YoutubeReponse> response) {
                        Map<String, YoutubeReponse.Items> items = new HashMap<>();
                        if(response.isSuccessful() && response.body() != null) {
                            Logger.log("getSingleYoutubeVideo response " + response);
                            if(response.body().getItems() != null && response.body().getItems().size() > 0) {
                                for(YoutubeReponse.Items item : response.body().getItems()) {
                                    items.put(item.getId(), item);
                                }
                            }
                        }
                        populateRecyclerContent(content, items);
                    }

                    @Override
                    public void onFailure(Call<YoutubeReponse> call, Throwable t) {
                        // On failure the recycler is filled with an empty map, so this request
                        // is not issued again.
                        Map<String, YoutubeReponse.Items> items = new HashMap<>();
                        populateRecyclerContent(content, items);
                    }
                });
    }

    /**
     * Asks for fine location when it is not granted. Request code 100 is matched in
     * onRequestPermissionsResult.
     */
    private void findUserLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Logger.log("findUserLocation OK");
        } else {
            Logger.log("findUserLocation NOT OK");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }
    }

    /**
     * A grant needs no action here: the permission dialog pauses the activity, and the following
     * onResume calls initLocationManager, which then finds the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                if(grantResults.length > 0) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the location manager and a listener that reverse-geocodes each fix to at most one
     * address. It stores the address's first line, country, locality, the coordinates as floats
     * and the current time; a Geocoder IOException is printed and the fix dropped. The services
     * prompt runs when more than 12 hours have passed since the stored location time. The prompt
     * also stores the time, so dismissing it postpones the next prompt by 12 hours. Updates are
     * then started.
     */
    private void initLocationApi() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    Logger.log("onLocationChanged " + location.toString());
                    Geocoder geocoder = new Geocoder(MainLayoutActivity.this, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        String fullAddress = address.getAddressLine(0);
                        SharedPreferencesHelper.putLastKnownAddress(address.getAddressLine(0));
                        SharedPreferencesHelper.pulLastKnownCountry(address.getCountryName());
                        SharedPreferencesHelper.putLastKnownCity(address.getLocality());
                        SharedPreferencesHelper.putLastKnownLatitude((float) location.getLatitude());
                        SharedPreferencesHelper.putLastKnownLongitude((float) location.getLongitude());
                        SharedPreferencesHelper.putLastKnownLocationTime(new Date().getTime());
                        Logger.log("onLocationChanged Address " + fullAddress);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }
            @Override
            public void onProviderEnabled(String s) {

            }
            @Override
            public void onProviderDisabled(String s) {

            }
        };
        if(SharedPreferencesHelper.getLastKnownLocationTime() + DateTimeParser.hours(12) < new Date().getTime()) {
            checkIfLocationServicesAreEnabled();
        }

        initLocationManager();
    }

    /**
     * Prompts only when both the GPS and network providers are disabled; an exception while
     * checking a provider counts as disabled. The settings screen opens with request code 1002,
     * and onActivityResult dismisses the dialog when it returns.
     */
    private void checkIfLocationServicesAreEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = false;
        try {
            enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch(Exception ex) {}

        boolean enabledNetwork = false;
        try {
            enabledNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex) {}

        if(!enabledGPS && !enabledNetwork) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, 1002);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    dialog.dismiss();
                }
            });

            SharedPreferencesHelper.putLastKnownLocationTime(new Date().getTime());
            gpsDialog = builder.show();
        }
    }

    /**
     * Request 1782 returns a position and an id to mainLayoutFragment, so it is valid only on the
     * tab layout; a missing position becomes 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1002 && gpsDialog != null) { // gps
            gpsDialog.dismiss();
        }
        else if(requestCode == 1782 && data != null) {
            mainLayoutFragment.onPositionReturned(data.getIntExtra("position", 0), data.getStringExtra("id"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Taps from the main fragment arrive here with the item as the object. layoutItemClick
     * requires it to be a ChannelDTO or a FeaturedContentDTO.
     */
    @Override
    public void onItemClick(Object object) {
        // mainfragment item click
        Logger.log("onItemClick "+ object);
        layoutItemClick(object, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for the notification-icon checks in onResume and initLoad.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On key-down, zoom-in and set-top-box power toggle the main menu and still continue to normal
     * dispatch. On the tab layout, D-pad keys go to mainLayoutFragment first, and a key it handles
     * is consumed here. Key-up events and all other keys go straight to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event == null) return false;

        int keyCode = event.getKeyCode();
        boolean isPressed = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ZOOM_IN: // showmenu
                    showOrHideMainMenu();
                    break;
                case KeyEvent.KEYCODE_STB_POWER: // showmenu
                    showOrHideMainMenu();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(hasTabLayout) {
                        isPressed = mainLayoutFragment.keyPressed(keyCode);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(hasTabLayout) {
                        isPressed = mainLayoutFragment.keyPressed(keyCode);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(hasTabLayout) {
                        isPressed = mainLayoutFragment.keyPressed(keyCode);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(hasTabLayout) {
                        isPressed = mainLayoutFragment.keyPressed(keyCode);
                    }
                    break;
            }
        }

        if(isPressed) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // super.onKeyDown runs whenever there is no layout fragment or the fragment does not
        // handle the key.
        return (mainLayoutFragment != null && mainLayoutFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    /**
     * Back is handled in order. A full-screen player leaves full screen; otherwise the selected
     * fragment may consume the event. Failing that, the main list shows an exit confirmation. In a
     * category, the app-layout manager is rebuilt and the main adapter swapped back; swapAdapter
     * with true removes and recycles the category views.
     */
    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed " + screenPosition);
        if(mPlayerFragment != null) {
            //exit fullscreen onBack click
            mPlayerFragment.exitFullscreen();
        }
        else if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            Logger.log("onBackPressed 2 " + screenPosition);
            if(screenPosition == SCREEN_POSITION_NORMAL) {
                AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_exit_title), getString(R.string.are_you_sure_exit_text));

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainLayoutActivity.this.finish();
                    }
                });
            }
            else if(screenPosition == SCREEN_POSITION_CHANNELS) {
                Logger.log("onBackPressed 3 " + screenPosition);
                setupRecyclerManagerAppLayout();
                content_recycler_view.swapAdapter(mainLayoutRecyclerAdapter, true);
                screenPosition = SCREEN_POSITION_NORMAL;
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.log("onPause ");
        try {
            // This is wrapped because the receiver is registered only with the non-tab layout
            // (in init() and onResume), and unregistering a receiver that isn't registered throws.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // Matches initLocationManager in onResume, so no updates arrive while the activity is
        // paused.
        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        super.onPause();
    }

    /**
     * On set-top boxes, the close action for the floating player is broadcast together with the
     * closing of this screen. The stored device's kind must be non-null here.
     */
    @Override
    protected void onDestroy() {
        isRunning = false;
        Device device = SharedPreferencesHelper.getDevice();
        if(device != null
                && device.getKind().equals("stb")) {
            // hide floating player
            Intent intent = new Intent();
            intent.setAction(getString(R.string.close_float_action));
            sendBroadcast(intent);
        }

        super.onDestroy();
    }

    /**
     * Pull-to-refresh starts fetches of the layout, the user services and the reseller, plus the
     * last watched item when allowed. When the list is visible, the spinner is shown 2000 ms
     * later. Another 1000 ms on, the layout is re-read from preferences, so the fetched results
     * are used only if they have been stored by then. A showing category is requested again by
     * categoryID; otherwise prepareLayout rebuilds the list, and the normal adapter is refilled if
     * it exists.
     */
    @Override
    public void onRefresh() {
        Logger.log("onRefreshonRefreshonRefresh");
        RetrofitTasks.getOnlyApplicationLayout(this);
        RetrofitTasks.getOnlyUserServices(this);
        RetrofitTasks.getOnlyReseller(this);

        if(resellerDTO.isContinueWatching()) {
            if(!SharedPreferencesHelper.getLoggedWithSkip()) {
                getLastWatched();
            }
        }

        if(content_recycler_view.getVisibility() == View.VISIBLE) {
            MainLayoutActivity activity = this;
            swipeView.postDelayed(() -> {
                activity.swipeView.setRefreshing(true);
                activity.swipeView.postDelayed(() -> {
                    // Re-read so that prepareLayout and its span lookups use whatever the fetches
                    // above have stored.
                    activity.applicationLayout = SharedPreferencesHelper.getApplicationLayout();
                    RecyclerView.Adapter adapter = activity.content_recycler_view.getAdapter();
                    if(adapter != null && adapter == activity.mainLayoutRecyclerAdapterForCategory && activity.categoryID != null) {
                        activity.getContentByCategory(activity.categoryID);
                    }else {
                        activity.prepareLayout();

                        if(mainLayoutNormalAdapter != null) {
                            mainLayoutNormalAdapter.clear();
                            mainLayoutNormalAdapter.addAll(applicationLayoutContent);
                            mainLayoutNormalAdapter.notifyDataSetChanged();
                        }
                    }

                    activity.swipeView.setRefreshing(false);
                }, 1000);
            }, 2000);
        }
    }

    /**
     * TAB LAYOUT CALLBACK
     * clicked vod mainLayout tab
     */
    @Override
    public void clickedVodsFragment() {
        // The swipe container is hidden for each fragment tab and shown again only by
        // showAppLayout.
        swipeView.setVisibility(View.GONE);
        showVodsFragment(true);
    }

    /**
     * TAB LAYOUT CALLBACK
     * clicked shows mainLayout tab
     */
    @Override
    public void clickedShowsFragment() {
        swipeView.setVisibility(View.GONE);
        showShowsFragment(true);
    }

    /**
     * TAB LAYOUT CALLBACK
     * clicked youtube mainLayout tab
     */
    @Override
    public void clickedYoutubeFragment() {
        swipeView.setVisibility(View.GONE);
        showYoutubeFragment(true);
    }

    /**
     * TAB LAYOUT CALLBACK
     * clicked news mainLayout tab
     */
    @Override
    public void clickedNewsFragment() {
        swipeView.setVisibility(View.GONE);
        showNewsFragment(true);
    }

    /**
     * TAB LAYOUT CALLBACK
     * clicked app layout tab
     */
    @Override
    public void clickedAppLayout() {
        showAppLayout();
    }

    @Override
    public void onItemClick(Object object, int position, List<?> objectList) {
        // The object is cast to FeaturedContentDTO, and the list is forwarded so VOD and news taps
        // can send the ids of its items.
        layoutItemClick((FeaturedContentDTO) object, null, objectList);
    }

    @Override
    public void setTooblarOpen(boolean show) {
        if(mainLayoutFragment != null) {
            mainLayoutFragment.setTooblarScrollType(show);
        }
    }

    /**
     * Projection 90 requests reverse landscape, and any other value requests normal landscape.
     * After the system bars and the action bar are hidden, playerView is added to
     * activity_main_wrapper. addView throws when the view still has a parent, so the caller must
     * detach it first.
     */
    @Override
    public void fullscreen(PartAppLayoutPlayerFragment playerFragment, ViewGroup playerView, int projection) {
        mIsFullscreenOn = true;
        mPlayerFragment = playerFragment;

        if (projection == 90) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        toggleFullscreenMode();

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.hide();
        }

        ViewGroup mainParent = findViewById(R.id.activity_main_wrapper);
        mainParent.addView(playerView);
    }

    @Override
    public void exitFullscreen() {
        // Requires the tab layout, since mainLayoutFragment is used without a null check. Clearing
        // mPlayerFragment returns back presses to their normal handling.
        mainLayoutFragment.setOrientation();

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.show();
        }
        mIsFullscreenOn = false;
        toggleFullscreenMode();
        mPlayerFragment = null;
    }

    /**
     * This and closePlayer forward to mainLayoutFragment, so both require the tab layout.
     */
    @Override
    public void setSwipeRefreshEnabled(boolean value) {
        mainLayoutFragment.setSwipeRefreshEnabled(value);
    }

    @Override
    public void closePlayer() {
        mainLayoutFragment.closePlayer();
    }

    /**
     * On KitKat and later, immersive sticky keeps the bars hidden after a swipe reveals them
     * briefly; earlier versions get only fullscreen and hidden navigation. Leaving full screen
     * sets the flags back to visible.
     */
    private void toggleFullscreenMode() {
        if (mIsFullscreenOn) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }

    /**
     * Starts a full data sync when a token broadcast carries refreshAllOnMain and the last sync is
     * more than an hour old; other values are ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive2 " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent.getExtras() != null
                    && intent.hasExtra("tokenBroadcastInfo")
                    && intent.getStringExtra("tokenBroadcastInfo").equals("refreshAllOnMain")
                    && SharedPreferencesHelper.getLastSyncTime() < (new Date().getTime() - DateTimeParser.hours(1))) {
                //if is 1 hour or more diff between last sync
                RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(MainLayoutActivity.this);
            }
        }
    }
}
