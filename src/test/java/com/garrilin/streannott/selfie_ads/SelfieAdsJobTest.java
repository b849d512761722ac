/*
 * Drives the selfie-ads screens under Robolectric against a backend that is started and signed in
 * as demouser before each test and stopped after it. Tests act on views directly, for example with
 * clicks, a call to a long-click listener or the latest dialog's positive button. They then check
 * both the screen and the backend's JSON data, which they read through user() and serverList().
 * recordAClip expects a screen opened by openCreateScreen, whose confirmed dialog accepts the
 * terms.
 */
package com.garrilin.streannott.selfie_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backendstub.BackendStub;

/** Selfie ads: terms, brand, recording and upload, the library, PayPal settings and cash-out history. */
@RunWith(RobolectricTestRunner.class)
public class SelfieAdsJobTest {
    /**
     * Replaced before every test by signIn; its data() JSON is the server state that the
     * assertions read.
     */
    private BackendStub backend;

    @Before
    public void signIn() throws Exception {
        // The backend is started first, and the sign-in steps that follow run against it.
        backend = AppDriver.startBackend();
        AppDriver.signIn("demouser", "demo1234");
        AppDriver.loadUser();
    }

    @After
    public void stopBackend() {
        // Paired with startBackend in signIn, so each test gets its own backend.
        backend.stop();
    }

    private JsonObject user() {
        // Takes the first entry of accounts, so the tests rely on the signed-in user being that
        // entry.
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("user");
    }

    private JsonArray serverList(String key) {
        // Returns demouser's list under game.<key>, for example selfieAds or cashoutRequests;
        // libraryWithOneAd adds to it, and tests check its size.
        return backend.data().getAsJsonObject("game").getAsJsonObject(key).getAsJsonArray("demouser");
    }

    private static void confirmLatestDialog() {
        // button1 is the positive button of whichever dialog was shown last; the settle then gives
        // the resulting work 1000 ms to finish.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.settle(1000);
    }

    /** Opens the create screen with its permissions granted and its terms accepted. */
    private static SelfieAdCreateActivity openCreateScreen() {
        // The permissions are granted before the activity is built, so they are already held when
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SelfieAdCreateActivity create = Robolectric.buildActivity(SelfieAdCreateActivity.class).setup().get();
        AppDriver.settle(1000);
        // This confirms the terms dialog; the upload test then checks acceptedSelfieAdsTerms on
        // the server.
        confirmLatestDialog();
        return create;
    }

    /** Picks a brand and records a clip (written where the camera would write it). */
    private static File recordAClip(SelfieAdCreateActivity create) throws Exception {
        // The brand view is found by its tag, and the upload test expects this same br-cola to
        // come back as the ad's brand.
        create.findViewById(R.id.selfie_brands_recycler_view).findViewWithTag("br-cola").performClick();
        create.findViewById(R.id.selfie_record_button).performClick();
        // Advances the main looper by four seconds of fake time while recording, before the second
        // click stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // What the camera would record.
        File clip = ReflectionHelpers.getField(create, "mediaFile");
        // Writes into the activity's private mediaFile, so the clip exists with content when
        // recording stops and when upload or delete act on it.
        Files.write(clip.toPath(), "a recorded clip".getBytes(StandardCharsets.UTF_8));
        create.findViewById(R.id.selfie_record_button).performClick();
        AppDriver.settle(300);
        return clip;
    }

    @Test
    public void theMenuIconOpensAndClosesTheMainMenu() {
        // signed in, the app started: the splash screen opens home
        Robolectric.buildActivity(com.garrilin.streannott.activity.SplashscreenActivity.class).setup();
        // The activity started by the splash screen is launched so the app is in its signed-in
        // state before the create screen is built.
        AppDriver.launch(AppDriver.nextStartedActivity(10000));
        SelfieAdCreateActivity create = Robolectric.buildActivity(SelfieAdCreateActivity.class).setup().get();
        View panel = create.findViewById(R.id.main_menu_fragment);
        // The menu icon is taken as the first child of selfie_top_wrapper, so reordering that
        // layout breaks this test.
        View icon = ((android.view.ViewGroup) create.findViewById(R.id.selfie_top_wrapper)).getChildAt(0);
        assertEquals(View.GONE, panel.getVisibility());
        icon.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((GridView) panel.findViewById(R.id.main_menu_gridview)).getCount() > 0);
        icon.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anAdIsRecordedUploadedListedAndPlayed() throws Exception {
        SelfieAdCreateActivity create = openCreateScreen();
        assertTrue(user().get("acceptedSelfieAdsTerms").getAsBoolean());

        File clip = recordAClip(create);

        // tap finds a view by its visible text, and the assertTrue fails if no view shows
        // R.string.upload.
        assertTrue(AppDriver.tap(create.getWindow().getDecorView(), create.getString(R.string.upload)));
        confirmLatestDialog();
        Intent library = AppDriver.nextStartedActivity(3000);
        assertEquals(SelfieAdsAllActivity.class.getName(), library.getComponent().getClassName());
        // The uploaded ad is expected as the first entry of demouser's list, carrying the chosen
        // brand and the user's name Demo.
        JsonObject ad = serverList("selfieAds").get(0).getAsJsonObject();
        assertEquals("br-cola", ad.get("brand").getAsString());
        assertEquals("Demo", ad.get("userName").getAsString());

        SelfieAdsAllActivity all = AppDriver.launch(library);
        AppDriver.settle(1000);
        GridView grid = all.findViewById(R.id.selfie_ads_gridview);
        assertEquals(1, grid.getCount());
        // getChildAt(0) works only because the grid has laid out its single item.
        grid.getChildAt(0).findViewById(R.id.item_selfie_ad_play).performClick();
        Intent player = AppDriver.nextStartedActivity(1000);
        // The player gets the ad's url through the intentSelfieAdURL extra.
        assertEquals(ad.get("url").getAsString(), player.getStringExtra("intentSelfieAdURL"));
        assertFalse(AppDriver.launch(player).isFinishing());
    }

    /** The ad library, opened with one ad of the user's on the server. */
    private SelfieAdsAllActivity libraryWithOneAd() {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", "ad-1");
        ad.addProperty("fileName", "ad-1.mp4");
        // The url points under the backend's baseUrl, so the player screen is handed an address
        // the backend serves.
        ad.addProperty("url", backend.baseUrl() + "web/selfie-ads/files/ad-1.mp4");
        // The ad is added before the activity is built, so the library's first load already sees
        // it.
        serverList("selfieAds").add(ad);
        SelfieAdsAllActivity all = Robolectric.buildActivity(SelfieAdsAllActivity.class).setup().get();
        AppDriver.settle(1000);
        return all;
    }

    @Test
    public void anAdIsDeletedFromTheLibrary() {
        SelfieAdsAllActivity all = libraryWithOneAd();
        GridView grid = all.findViewById(R.id.selfie_ads_gridview);
        // Calls the long-click listener directly for position 0 and id 0 instead of simulating a
        // press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        confirmLatestDialog();
        // The delete must reach both the server list and the grid.
        assertEquals(0, serverList("selfieAds").size());
        assertEquals(0, grid.getCount());
    }

    @Test
    public void thePlayersBackButtonCanBeSeenAndClosesThePlayer() {
        SelfieAdsAllActivity all = libraryWithOneAd();
        ((GridView) all.findViewById(R.id.selfie_ads_gridview)).getChildAt(0).findViewById(R.id.item_selfie_ad_play).performClick();
        SelfieAdsPlayerActivity player = AppDriver.launch(AppDriver.nextStartedActivity(1000));

        // mMediaController is a private field of the player view, read by reflection, and the back
        // button is taken as its last child.
        ViewGroup controller = ReflectionHelpers.getField(player.findViewById(R.id.selfie_ad_player), "mMediaController");
        View back = controller.getChildAt(controller.getChildCount() - 1);
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) fail this check just as 0 does, so the back
        // button needs an explicit positive height.
        assertTrue("the back button has no size", back.getLayoutParams().height > 0);
        back.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePayPalAccountIsSavedAndACashOutShowsInTheHistory() {
        SelfieAdsSettingsActivity settings = Robolectric.buildActivity(SelfieAdsSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.selfie_settings_email)).setText("demo@example.com");
        assertTrue(AppDriver.tap(settings.getWindow().getDecorView(), settings.getString(R.string.update)));
        AppDriver.settle(1000);
        assertEquals("demo@example.com", user().get("paypalEmail").getAsString());

        settings.findViewById(R.id.selfie_settings_library_button).performClick();
        SelfieAdsAllActivity all = AppDriver.launch(AppDriver.nextStartedActivity(1000));
        all.findViewById(R.id.selfie_ads_balance_button).performClick();
        confirmLatestDialog();
        // After the cash-out is confirmed, the balance is 0 on the server, and the button shows it
        // as a double, giving "$0.0" rather than "$0.00".
        assertEquals(0, user().get("balance").getAsDouble(), 0);
        assertEquals(all.getString(R.string.balance) + " ($0.0)", ((TextView) all.findViewById(R.id.selfie_ads_balance_button)).getText().toString());

        ListView options = settings.findViewById(R.id.selfie_settings_options);
        // The settings screen is used again after the library was opened; its first option opens
        // the cash-out history.
        options.performItemClick(options.getChildAt(0), 0, 0);
        SelfieAdsCashOutActivity history = AppDriver.launch(AppDriver.nextStartedActivity(1000));
        AppDriver.settle(1500);
        View list = history.findViewById(R.id.cash_out_history_list_view);
        // The test sets no amount itself, so $12.50 comes from the backend's data.
        assertTrue(AppDriver.shows(list, "$12.50"));
        assertEquals(1, serverList("cashoutRequests").size());
    }

    @Test
    public void aRecordedAdIsDeletedAndTheScreenStartsAfresh() throws Exception {
        SelfieAdCreateActivity create = openCreateScreen();
        File clip = recordAClip(create);

        // Delete is found by its text and then confirmed; the clip file must be removed and the
        // screen must finish.
        assertTrue(AppDriver.tap(create.getWindow().getDecorView(), create.getString(R.string.delete)));
        confirmLatestDialog();
        assertFalse(clip.exists());
        assertTrue(create.isFinishing());
    }
}
