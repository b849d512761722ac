/*
 * Base screen for the app's activities. It wraps each layout in a shared frame that holds a
 * floating live-notification view, and binds to InsideLiveService while started so the service can
 * show or hide that view through callbacks. When the launching intent carries a URI, it routes it
 * to the matching player or screen, or to a browser or web view. It also drives the slide-in main
 * menu, the search bar and back navigation. Order of calls: onStart starts and binds the service
 * and then navigates, onResume navigates again, and onStop unbinds.
 */
package com.garrilin.streannott.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.analytics.GoogleAnalyticsSingleton;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class BaseActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface, InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback {

    /**
     * Both menu views stay null until init finds them in the content view; every menu method
     * checks for null first.
     */
    private GridView main_menu_gridview;
    private View main_menu_fragment;

    /**
     * Set by fragments through setSelectedFragment; it gets the first chance to consume a back
     * press.
     */
    protected BackHandledFragment selectedFragment;
    private String queryText;
    private InsideLiveService mService;
    /**
     * Set from bindService's return value and again on connection; it guards unbinding in onStop
     * and onDestroy so the connection is released only once.
     */
    private boolean mBound;
    private InsideLiveNotificationView insideLiveNotificationView;

    /**
     * Registers this activity as a service callback once bound, then asks the service whether the
     * notification view should be shown now.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.addCallback(BaseActivity.this);
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService.removeCallback(BaseActivity.this);
            mService = null;
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into the shared container, and the notification view is
        // added after it so it sits on top. The view instance is created once and reused on later
        // calls.
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);
        ViewGroup parent = view.findViewById(R.id.container);
        getLayoutInflater().inflate(layoutResID, parent);
        if (insideLiveNotificationView == null) {
            insideLiveNotificationView = new InsideLiveNotificationView(this);
        }
        parent.addView(insideLiveNotificationView);
        super.setContentView(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The action bar is set up and init runs before super.onCreate. If the menu view is not
        // found yet, onResume runs init again.
        setupActionBar();
        init();
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves a deep-link URI into a screen. If a user is stored, the intent data is cleared
     * first, so the startActivity override does not copy this URI into the launched intent and a
     * later onResume does not route it again. The id query parameter is looked up in the stored
     * content, and the type of the match picks the target. If nothing is launched, a URI that is a
     * web URL opens externally or in the web view.
     */
    private void navigate(Uri uri) {
        // Analytics run before the data is cleared, so getIntent().getData() is still set inside
        // sendAnalytics.
        sendAnalytics();
        if (SharedPreferencesHelper.getUser() != null) {
            getIntent().setData(null);
            String id = uri.getQueryParameter("id");
            // Boolean.valueOf returns false for a missing parameter, so only an explicit "true"
            // counts.
            boolean isPlayerActivity = Boolean.valueOf(uri.getQueryParameter("isPlayerCategory"));
            String categoryId = uri.getQueryParameter("categoryId");
            if (id != null) {
                String insideLiveUserId = uri.getQueryParameter("insideLiveUserId");
                // A link with insideLiveUserId opens that live stream directly, without looking up
                // the id as content.
                if (insideLiveUserId!=null) {
                    Intent mIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                    mIntent.putExtra("from", "fromInsideLive");
                    mIntent.putExtra("intentStreamingID", id);
                    startActivity(mIntent);
                    // The current screen is finished unless toString() names MainLayoutActivity,
                    // so the main screen stays under the player.
                    if (!toString().contains("MainLayoutActivity")) {
                        finish();
                    }
                    return;
                }
                Object object = getMedia(id);
                if (object != null) {
                    Intent intent = null;
                    if (object instanceof ChannelDTO) {
                        intent = new Intent(this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromChannels");
                        Channel channelAux = new Channel((ChannelDTO) object);
                        intent.putExtra("intentChannel", channelAux);
                    } else if (object instanceof RadioDTO) {
                        intent = new Intent(this, LivePlayerWithAdsActivity.class);
                        Radio radio = new Radio((RadioDTO) object, null);
                        intent.putExtra("from", "fromRadio");
                        intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                        intent.putExtra("intentRadio", radio);
                    } else if (object instanceof VideoOnDemandDTO) {
                        // For example, ?id=42&isPlayerCategory=true&categoryId=7 on a VOD opens
                        // MainLayoutActivity with categoryId "7". Without both parameters the VOD
                        // opens straight in the player.
                        if (isPlayerActivity && !TextUtils.isEmpty(categoryId)) {
                            intent = new Intent(this, MainLayoutActivity.class);
                            intent.putExtra("categoryId", categoryId);
                        } else {
                            intent = new Intent(this, LivePlayerWithAdsActivity.class);
                        }
                        VideoOnDemandDTO vod = (VideoOnDemandDTO) object;
                        // The VOD is wrapped with its first category when it has any, and
                        // otherwise with none.
                        if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                            intent.putExtra("intentVod", new VideoOnDemand(vod, vod.getCategories().get(0)));
                        } else {
                            intent.putExtra("intentVod", new VideoOnDemand(vod, null));
                        }
                        intent.putExtra("from", "fromVod");
                    } else if (object instanceof ShowDTO) {
                        intent = new Intent(this, VodActivityPager.class);
                        intent.putExtra("intentVod", (ShowDTO) object);
                        intent.putExtra("from", "tvshows");
                    } else if (object instanceof YoutubeVideos) {
                        // A playlist opens in YoutubeActivity. A single video uses the standalone
                        // YouTube player when its service is available, and otherwise the watch
                        // page in WebViewActivity.
                        if(((YoutubeVideos) object).getType().equals("playlist")) {
                            intent = new Intent(this, YoutubeActivity.class);
                            intent.putExtra("from", "fromAppLayout");
                            intent.putExtra("playlistId",id);
                        } else if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
                            intent = YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_API_KEY", id, 0, true, false);
                        } else {
                            intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + id);
                        }
                    }
                    // A match of any type not handled above leaves intent null, so control falls
                    // through to the web URL handling below.
                    if (intent != null) {
                        startActivityImpl(intent);
                        return;
                    }
                }
            }
        }

        // This is reached without a stored user too, but then only a link flagged openExternalUrl
        // is opened, through ACTION_VIEW.
        if (!TextUtils.isEmpty(uri.toString()) && Patterns.WEB_URL.matcher(uri.toString()).matches()) {
            if (getIntent().hasExtra("openExternalUrl") && getIntent().getBooleanExtra("openExternalUrl", false)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                getIntent().setData(null);
                startActivityImpl(intent);
            } else if (SharedPreferencesHelper.getUser() != null) {
                startActivityImpl(WebViewActivity.createIntent(this, uri.toString()));
            }
        }
    }

    /**
     * Launches without a transition animation by passing 0 for both enter and exit. A failure of
     * the override is only printed.
     */
    private void startActivityImpl(Intent intent) {
        if (intent != null) {
            startActivity(intent);
            try {
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The int extra "analytics" selects the event: 0 internal URL and 1 external URL (both sent to
     * Firebase and Google Analytics), and 2 play media (Firebase only). Any other value sends
     * nothing. With no extra, a DeepLinkURL event is sent instead.
     */
    private void sendAnalytics() {
        if (getIntent().getData() != null && getIntent().hasExtra("analytics")) {
            switch (getIntent().getIntExtra("analytics", -1)) {
                case 0:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("InternalURL")
                            .buildAndSend("DeepLinkNotification");
                    GoogleAnalyticsSingleton.getInstance()
                            .sendClickNotificationToAnalytics(getIntent().getData().toString(), "InternalURL");
                    break;
                case 1:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("ExternalURL")
                            .buildAndSend("DeepLinkNotification");
                    GoogleAnalyticsSingleton.getInstance()
                            .sendClickNotificationToAnalytics(getIntent().getData().toString(), "ExternalURL");
                    break;
                case 2:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("PlayMedia")
                            .buildAndSend("DeepLinkNotification");
                    break;
            }
        } else {
            new FirebaseAnalyticsBundleBuilder()
                    .appendContentID(getIntent().getData().toString())
                    .appendType("PlayMedia")
                    .buildAndSend("DeepLinkURL");
        }
    }

    /**
     * Checks stores in a fixed order (channel, radio, VOD, show, YouTube, news) and returns the
     * first match. If the same id exists in more than one store, the earlier type wins.
     */
    private Object getMedia(String id) {
        Object object = SharedPreferencesHelper.getChannelById(id);
        if (object == null) {
            object = SharedPreferencesHelper.getRadioById(id);
        }
        if (object == null) {
            object = SharedPreferencesHelper.getVodById(id);
        }
        if (object == null) {
            object = SharedPreferencesHelper.getShowById(id);
        }
        if (object == null) {
            object = SharedPreferencesHelper.getYoutubeVideoById(id);
        }
        if (object == null){
            object = SharedPreferencesHelper.getNewsById(id);
        }
        return object;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(Helper.createActionBarCustomView(this, true, true));
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.app_layout_bg));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above N_MR1 the context returned by Helper.changeLocale is attached. On older versions
        // that result is discarded and newBase itself is attached after the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage()));
        } else {
            Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu views are looked up here if onCreate ran before the content view existed. A
        // menu left open is closed when the screen comes back.
        if (main_menu_fragment == null) {
            init();
        } else if (main_menu_fragment.getVisibility() == View.VISIBLE) {
            main_menu_fragment.setVisibility(View.GONE);
        }

        if (getIntent().getData() != null) {
            navigate(getIntent().getData());
        }
    }

    /**
     * The menu starts hidden and is shown only by showOrHideMainMenu.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);

        if (main_menu_fragment != null) {
            main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
            main_menu_fragment.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (id == android.R.id.home) {
            try {
                if (SharedPreferencesHelper.getUser() != null && !MainLayoutActivity.isRunning) {
                    Intent intent = new Intent(this, MainLayoutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    finish();
                    return true;
                }
            } catch (Exception ex) {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The soft keyboard is hidden first. Opening the menu slides it in and focuses the grid, so
     * remote or D-pad keys land on it; closing slides it out.
     */
    protected void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                Animation slideOutAni = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
                main_menu_fragment.setAnimation(slideOutAni);
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                Animation slideInAni = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
                main_menu_fragment.startAnimation(slideInAni);
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // toggles the main menu
        MenuItem menuItem = menu.findItem(R.id.action_menu);
        if (menuItem != null) {
            if (menuItem.getActionView() != null) {
                menuItem.getActionView().setOnClickListener(view -> {
                    BaseActivity.this.showOrHideMainMenu();
                });
            }
        }

        // When the reseller hides search, the search item is removed and the notification icon is
        // read from index 0. The other branch reads it from index 1.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
//			hide search
            menu.removeItem(R.id.action_search);
//			changing the icon
            MenuItem item = menu.getItem(0);
            Helper.checkNotificationIcon(this, item);
        } else {
//			get search view
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setLayoutParams(new ActionBar.LayoutParams(1));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty or null queries are ignored. Both listener methods return true, so
                    // SearchView does no default handling.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }
            });
            MenuItem item = menu.getItem(1);
            Helper.checkNotificationIcon(this, item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The set-top-box power key also toggles the menu, and the key still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_STB_POWER) {
            showOrHideMainMenu();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Back is tried in order: the selected fragment, then an open main menu, then navigation.
        // If MainLayoutActivity is not running, it is started only when a user is stored; this
        // screen stays open, and with no user the press does nothing. If this is the task root,
        // exiting needs confirmation.
        if (this.selectedFragment == null || !this.selectedFragment.onBackPressed()) {
            if (main_menu_fragment != null && main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                if (!MainLayoutActivity.isRunning) {
                    if (SharedPreferencesHelper.getUser() != null) {
                        Intent intent = new Intent(this, MainLayoutActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    if (isTaskRoot()) {
                        Helper.showAreYouSureDialog(BaseActivity.this, getString(R.string.are_you_sure_exit_title), getString(R.string.are_you_sure_exit_text))
                                .getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        }
        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to InsideLiveService
        Intent intent = new Intent(this, InsideLiveService.class);
        // The service is started before binding so it is not tied only to this binding.
        // BIND_AUTO_CREATE creates it if needed.
        if (!Helper.isMyServiceRunning(InsideLiveService.class, this)) {
            startService(intent);
        }
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // onResume repeats this check, so a URI that is still set there is routed again.
        if (getIntent().getData() != null) {
            navigate(getIntent().getData());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before unbinding so the service stops calling back into a
        // stopped activity.
        if (mBound) {
            if (mService != null) {
                mService.removeCallback(this);
            }
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onStop has run, mBound is already false and this block is skipped.
        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public void showNotificationView(String userId, String name, String channelName, boolean isOnline) {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.showNotification(userId, name, channelName, isOnline);
        }
    }

    @Override
    public void hideView() {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.hideView();
        }
    }

    @Override
    public void onRemoved() {
        if (mService != null) {
            mService.viewRemoved();
        }
    }

    @Override
    public void onFollowStatusChanged(boolean isFollowed, String userId) {
        if (mService != null) {
            mService.setFollowedStatus(isFollowed, userId);
        }
        if (isFollowed) {
            Intent mIntent = new Intent(this, LivePlayerWithAdsActivity.class);
            mIntent.putExtra("from", "fromInsideLive");
            mIntent.putExtra("intentStreamingID", userId);
            startActivity(mIntent);
        }
    }

}
