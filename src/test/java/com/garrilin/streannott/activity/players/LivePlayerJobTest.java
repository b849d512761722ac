/*
 * Drives the live player activity end to end under Robolectric against a BackendStub server that
 * is started before each test and stopped after it. Each test signs in through AppDriver, opens
 * LivePlayerWithAdsActivity (mostly with the insideLive() intent), then polls the playback view
 * with playing() or the open dialogs with alerts() while AppDriver.settle and the main looper's
 * clock move the app forward. The assertions look at the stream URL the player asked for, at the
 * backend's JSON that the app wrote into, and at which dialogs, fragments, started activities or
 * overlay windows appear. The floating-player tests grant overlay permission through
 * ShadowSettings first, then find the overlay view with floatingPlayer().
 */
package com.garrilin.streannott.activity.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvomex.exo2player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import backendstub.BackendStub;

/** The live player's jobs against the stand-in: streams that play, inside live, Twitter, the floating player. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerJobTest {
    /**
     * Assigned anew for every test; tests edit its data() JSON before signing in to shape what the
     * app receives, and read it afterwards to see what the app sent.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Depth-first search that returns the first view with a click listener, checking the root
     * before its children, or null when nothing in the subtree has one.
     */
    private static View clickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a plain View leaf ends the loop on
        // the first check without attempting the cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the player plays: the stream is prepared and runs. */
    private static boolean playing(Player player, long timeoutMillis) {
        // The deadline is wall-clock time; each pass calls settle(100) before it checks, and false
        // comes back only when the deadline passes first.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            AppDriver.settle(100);
            // Both conditions are needed, because ExoPlayer reports STATE_READY while paused too,
            // as it is under an ad where playWhenReady is false.
            if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY && player.getPlayWhenReady()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aChannelTappedOnTheHomeScreenPlaysItsLiveStream() {
        MainLayoutActivity main = AppDriver.signInToHome();
        // find looks the view up by its shown text; its parent is the list item that holds both
        // the title and the tappable picture.
        View channel = AppDriver.find(main.getWindow().getDecorView(), "News 24");
        // the item's picture takes the tap
        clickable((ViewGroup) channel.getParent()).performClick();

        // nextStartedActivity waits up to 5 s for the intent the tap started, and launch brings up
        // the activity from that intent.
        LivePlayerWithAdsActivity player = AppDriver.launch(AppDriver.nextStartedActivity(5000));
        assertTrue("the channel never played", playing(player.mVideoView, 10000));
        // The current URL is also the failure message, so a wrong stream shows in the report.
        assertTrue(player.mVideoView.getCurrentUrl(), player.mVideoView.getCurrentUrl().contains("/stream/channel/ch-news/index.m3u8"));
    }

    @Test
    public void anInsideLiveEventIdPlaysTheEventStream() {
        AppDriver.signIn("demouser", "demo1234");
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive());

        assertTrue("the event never played", playing(player.mVideoView, 10000));
        // no cast framework here (no Play services): no cast button, and the player goes on
        assertEquals(View.GONE, player.findViewById(R.id.part_controller_cast).getVisibility());
        assertTrue(player.mVideoView.getCurrentUrl(), player.mVideoView.getCurrentUrl().contains("/stream/insidelive/il-backstage/index.m3u8"));
    }

    @Test
    public void theCampaignAdPlaysOverTheContentAndItsImpressionReachesTheServer() throws Exception {
        AppDriver.signIn("demouser", "demo1234");
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive());
        assertTrue(playing(player.mVideoView, 10000));
        // Polls for up to 5 s until the ads WebView has loaded a page; the ad shown is identified
        // by the "id" query parameter of that page.
        WebView ads = player.findViewById(R.id.player_ads);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(ads).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        Uri page = Uri.parse(shadowOf(ads).getLastLoadedUrl());
        assertEquals("ad-player-spring", page.getQueryParameter("id"));

        // the ad page reports to its bridge as it starts and ends
        Object bridge = shadowOf(ads).getJavascriptInterface("Android");
        // The JavaScript interface registered under "Android" is called through reflection, the
        // way the ad page would call it; setAccessible allows for a bridge class that is not
        // public.
        Method startAd = bridge.getClass().getMethod("startAd");
        startAd.setAccessible(true);
        startAd.invoke(bridge);
        // The campaign is the first entry of the backend's home.insideAds; its impressions count
        // is polled for up to 5 s, because the report goes out only after startAd.
        JsonObject ad = backend.data().getAsJsonObject("home").getAsJsonArray("insideAds").get(0).getAsJsonObject();
        end = System.currentTimeMillis() + 5000;
        while (ad.get("impressions").getAsInt() == 0 && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals(1, ad.get("impressions").getAsInt());
        assertEquals(View.VISIBLE, ads.getVisibility());
        // While the ad shows, the content must be paused (playWhenReady false); the string is the
        // message printed when that fails.
        assertFalse("the content plays under the ad", player.mVideoView.getPlayWhenReady());

        // stopAd must undo both effects of startAd: the content resumes and the ad view is hidden.
        Method stopAd = bridge.getClass().getMethod("stopAd");
        stopAd.setAccessible(true);
        stopAd.invoke(bridge);
        AppDriver.settle(200);
        assertTrue("the content never came back", player.mVideoView.getPlayWhenReady());
        assertEquals(View.INVISIBLE, ads.getVisibility());

        // an ad pushed by the server (by id) plays the same way
        player.sendBroadcast(new Intent("insideAdBroadcastReceiver").setPackage(player.getPackageName()).putExtra("insideAdsId", "ad-welcome"));
        end = System.currentTimeMillis() + 5000;
        // Waits until the loaded URL changes from the spring ad to the one named in the broadcast.
        while (!shadowOf(ads).getLastLoadedUrl().contains("id=ad-welcome") && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals("ad-welcome", Uri.parse(shadowOf(ads).getLastLoadedUrl()).getQueryParameter("id"));
    }

    @Test
    public void anIdleViewerIsAskedWhetherStillWatchingAndExitStopsThePlayer() {
        AppDriver.signIn("demouser", "demo1234");
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive());
        // Moves the main looper 179 minutes without any interaction, and the question must not
        // appear yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(179));
        assertNull(player.getFragmentManager().findFragmentByTag("notActiveUser"));
        // onUserInteraction restarts the idle count, so a second 179 minutes still stays under the
        // limit; two more minutes, 181 since the last interaction, must bring up the
        // "notActiveUser" dialog.
        player.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(179));
        assertNull("asked while the viewer was active", player.getFragmentManager().findFragmentByTag("notActiveUser"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        DialogFragment question = (DialogFragment) player.getFragmentManager().findFragmentByTag("notActiveUser");
        assertNotNull("never asked", question);
        // Tapping the dialog's exit button must finish the player activity.
        question.getDialog().findViewById(R.id.dialog_exit).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aLostNetworkShowsOneAlertAndMobileDataPlaysOnlyWithTheSwitchOn() {
        AppDriver.signIn("demouser", "demo1234");
        // The cellular switch is turned on before launch, so the first mobile-data check below
        // must keep playing.
        SharedPreferencesHelper.putUseCellularDataForPlayback(true);
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive());
        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the mobile NetworkInfo the shadow reports at the start, so it can be put back as
        // the active network later.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A first CONNECTIVITY_ACTION with the starting network, before any change is made.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);

        // No active network, and Wi-Fi, ethernet and mobile all reported DISCONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Eleven seconds of looper time, after which exactly one network_problem alert must be
        // showing, not one per check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, alerts(player, R.string.network_problem_text));

        // Mobile data comes back as the active network; the network alert must be gone and the
        // stream must play again with connection=lte in its URL.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
        assertEquals(0, alerts(player, R.string.network_problem_text));
        assertTrue("playback stopped on mobile data with the switch on", playing(player.mVideoView, 10000));
        assertTrue(player.mVideoView.getCurrentUrl(), player.mVideoView.getCurrentUrl().contains("connection=lte"));
        // (a restart is taken 2 s after the stream is ready)
        AppDriver.settle(2500);

        // with the switch off, a move from Wi-Fi onto mobile data stops the stream, which stays stopped
        SharedPreferencesHelper.putUseCellularDataForPlayback(false);
        // A connected Wi-Fi network becomes the active one while the switch is now off; the stream
        // restarts with connection=wifi, and that URL is kept for comparison.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(playing(player.mVideoView, 10000));
        AppDriver.settle(2500);
        String onWifi = player.mVideoView.getCurrentUrl();
        assertTrue(onWifi, onWifi.contains("connection=wifi"));

        // Wi-Fi drops and mobile becomes active with the switch off.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Sends the same change twice: each time exactly one cellular_data_off alert shows, the
        // URL stays the Wi-Fi one (so no new request went out), and the player stays paused.
        for (int broadcast = 1; broadcast <= 2; broadcast++) {
            player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.settle(2000);
            assertEquals(1, alerts(player, R.string.cellular_data_off_text));
            assertEquals("broadcast " + broadcast + " asked for the stream again", onWifi, player.mVideoView.getCurrentUrl());
            assertFalse(player.mVideoView.getPlayWhenReady());
        }
    }

    @Test
    public void aNotReadyMenuEntryShowsItsAlertOverTheLivePlayerWhichStays() {
        // Adds a menu setting tagged "guide" to the reseller's appSettings before sign-in, so the
        // menu built from those settings holds it.
        backend.data().getAsJsonObject("reseller").getAsJsonArray("appSettings").add(new JsonParser().parse(
                "{\"id\": \"menu-guide\", \"tag\": \"guide\", \"appSettingInfos\": [{\"id\": \"menu-guide\", \"name\": \"Guide\", \"languageCode\": \"en\"}]}"));
        AppDriver.signInAtLogin("demouser", "demo1234");
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive());

        // Opens the main menu through the action bar item, then clicks every grid entry whose
        // AppSetting tag is "guide".
        shadowOf(player).clickMenuItem(R.id.action_menu);
        GridView menu = player.findViewById(R.id.main_menu_gridview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("guide".equals(((AppSetting) menu.getAdapter().getItem(i)).getTag())) {
                menu.performItemClick(null, i, i);
            }
        }
        // Exactly one not_ready alert must show, and the live player must stay open under it.
        assertEquals(1, alerts(player, R.string.not_ready_text));
        assertFalse("the live player closed under its alert", player.isFinishing());
    }

    @Test
    public void aClosedPlayerNoLongerActsOnTheSharedPlayersEvents() {
        AppDriver.signInAtLogin("demouser", "demo1234");
        // A first player is built, played and torn down in full; its listeners on the shared
        // player must not outlive destroy().
        ActivityController<LivePlayerWithAdsActivity> first = Robolectric.buildActivity(LivePlayerWithAdsActivity.class, insideLive()).setup();
        assertTrue(playing(first.get().mVideoView, 10000));
        first.pause().stop().destroy();

        // an event the server no longer has: the stream fails
        LivePlayerWithAdsActivity player = AppDriver.launch(insideLive().putExtra("intentStreamingID", "il-gone"));
        // Polls for up to 20 s of wall time; each pass moves the looper one second so the failing
        // stream's retries and timers run.
        long end = System.currentTimeMillis() + 20000;
        while (alerts(player, R.string.server_error_try_again) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppDriver.settle(50);
        }
        // An extra settle gives a late alert from the destroyed first player time to show before
        // the count must be exactly 1.
        AppDriver.settle(500);
        assertEquals("the closed player showed the error too", 1, alerts(player, R.string.server_error_try_again));
    }

    /** The alerts with this message on screen. */
    private static int alerts(LivePlayerWithAdsActivity player, int message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && player.getString(message).contentEquals(text.getText())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Intent for the inside-live path: "from" marks where the player was opened from and
     * "intentStreamingID" names the event; a test can override the id on the returned intent, as
     * the "il-gone" case does.
     */
    private static Intent insideLive() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromInsideLive");
        intent.putExtra("intentStreamingID", "il-backstage");
        return intent;
    }

    @Test
    public void twitterLoginShowsTheTimelineAndARetweetReachesTwitter() throws Exception {
        AppDriver.signIn("demouser", "demo1234");
        // The controller is kept so that the login callback can be delivered later to this same
        // activity through newIntent.
        ActivityController<LivePlayerWithAdsActivity> controller = Robolectric.buildActivity(LivePlayerWithAdsActivity.class, insideLive()).setup();
        LivePlayerWithAdsActivity player = controller.get();

        // The Twitter button opens a confirmation dialog; its positive button is expected to start
        // a browser intent for the login page.
        player.findViewById(R.id.part_controller_twitter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent browser = AppDriver.nextStartedActivity(5000);
        assertNotNull("the Twitter login page never opened", browser);

        // The browser: Twitter's authorization page returns to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so that the 302 and its Location header, the app's callback
        // URI, can be read directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        callback.addCategory(Intent.CATEGORY_BROWSABLE);
        // The callback has to resolve through the manifest to the player activity itself, as a
        // BROWSABLE VIEW intent from a browser would.
        ResolveInfo target = player.getPackageManager().resolveActivity(callback, 0);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), target.activityInfo.name);
        controller.newIntent(callback);

        // Polls for up to 10 s until the timeline ListView exists and has an adapter, that is,
        // until the timeline has loaded.
        long end = System.currentTimeMillis() + 10000;
        while ((player.player_right_twitter_listview == null || player.player_right_twitter_listview.getAdapter() == null)
                && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        ListView timeline = player.player_right_twitter_listview;
        assertNotNull("the timeline never showed", timeline.getAdapter());
        twitter4j.Status first = (twitter4j.Status) timeline.getAdapter().getItem(0);
        assertEquals("Kick-off at 21:00, live on Sport One #derby", first.getText());

        // Long-clicks the first tweet and confirms the retweet dialog; the backend is then polled
        // for up to 5 s until its newest home-timeline entry carries retweeted_status.
        timeline.getOnItemLongClickListener().onItemLongClick(timeline, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject twitter = backend.data().getAsJsonObject("player").getAsJsonObject("twitter");
        end = System.currentTimeMillis() + 5000;
        while (!twitter.getAsJsonArray("homeTimeline").get(0).getAsJsonObject().has("retweeted_status") && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        JsonObject retweet = twitter.getAsJsonArray("homeTimeline").get(0).getAsJsonObject();
        assertEquals(9102, retweet.getAsJsonObject("retweeted_status").get("id").getAsLong());
    }

    @Test
    public void theFloatingPlayerStartedWithContinueWatchingPlaysTheRadioPlayedLast() {
        // The reseller flag is set before sign-in, so the app sees it when it loads its settings.
        backend.data().getAsJsonObject("reseller").addProperty("startWithContentFromContinueWatching", true);
        // Grants overlay permission so the floating player window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = AppDriver.signInAtLogin("demouser", "demo1234");
        // A radio player is built, played, paused and stopped so the radio counts as the last
        // content played before home opens again.
        Robolectric.buildActivity(LivePlayerWithAdsActivity.class, LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                new Radio(SharedPreferencesHelper.getRadioById("radio-jazz"), null))).setup().pause().stop();

        AppDriver.launch(home);
        AppDriver.settle(2000);
        Player floating = floatingPlayer();
        assertTrue("the floating radio never played", playing(floating, 10000));
        // String.valueOf turns a null URL into "null", so contains() fails the assertion instead
        // of throwing.
        String url = String.valueOf(floating.getCurrentUrl());
        assertTrue(url, url.contains("/stream/radio/radio-jazz/index.m3u8"));
    }

    /** The floating player's view in the overlay window. */
    private static Player floatingPlayer() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.exo_player_floating_player_v2) != null) {
                return view.findViewById(R.id.exo_player_floating_player_v2);
            }
        }
        throw new AssertionError("no floating player");
    }

    @Test
    public void theFloatingPlayerShowsTheStartContentAndATapOpensThePlayer() {
        JsonObject reseller = backend.data().getAsJsonObject("reseller");
        // The floating player is to show on start at size 30 with the channel described below;
        // these are reseller settings, so they are set before sign-in.
        reseller.addProperty("showFloatingOnStart", true);
        reseller.addProperty("floatingPlayerSize", 30);
        JsonObject content = new JsonObject();
        content.addProperty("id", "ch-sport");
        content.addProperty("type", "channel");
        content.addProperty("name", "Sport One");
        reseller.add("contentForFloatingPlayer", content);
        ShadowSettings.setCanDrawOverlays(true);

        AppDriver.signInToHome();
        Player floating = floatingPlayer();
        assertTrue("the floating player never played", playing(floating, 10000));
        assertTrue(floating.getCurrentUrl(), floating.getCurrentUrl().contains("/stream/channel/ch-sport/index.m3u8"));

        // A tap on the floating view's root must start the full player, which has to play the same
        // channel stream.
        floating.getRootView().performClick();
        Intent full = AppDriver.nextStartedActivity(3000);
        assertNotNull("the tap opened nothing", full);
        LivePlayerWithAdsActivity player = AppDriver.launch(full);
        assertTrue("the full player never played", playing(player.mVideoView, 10000));
        assertTrue(player.mVideoView.getCurrentUrl(), player.mVideoView.getCurrentUrl().contains("/stream/channel/ch-sport/index.m3u8"));
    }
}
