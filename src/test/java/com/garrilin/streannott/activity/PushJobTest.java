/*
 * Checks that FCM tokens reach the server and that an inside-live push shows a banner on the home
 * screen which opens the player. Tokens are handed straight to the messaging service's onNewToken.
 * The stored token is read back from the backend's data as the first device of the first account.
 * The until helper polls the app in 50 ms steps, so asynchronous uploads and banners are awaited
 * without a fixed sleep. The test ends by opening the inside-live screen and checking the event it
 * lists.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.FcmDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.fcm.GarrilinFirebaseMessagingService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** Push: a new FCM token reaches the server; inside live: the banner a push brings, the screen of live events. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // A fixed ANDROID_ID is written before every test, so the app reads the same device
        // identifier in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2f3b4c6d7e80");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the app run until the condition holds, for up to 15 s. */
    private static boolean until(BooleanSupplier condition) {
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still counts. The result is false only if it still fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.settle(50);
        }
        return condition.getAsBoolean();
    }

    private String deviceRegId() {
        // Reads regId from accounts[0].devices[0]; this throws if either array is empty, for
        // example before any device is registered.
        JsonObject device = backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("devices").get(0).getAsJsonObject();
        return device.get("regId").getAsString();
    }

    @Test
    public void aNewTokenReachesTheServerAndAnInsideLivePushShowsTheBannerThatOpensThePlayer() {
        // The first token is set before sign-in, so the assertion right after sign-in checks that
        // sign-in carried it, with no polling.
        Robolectric.setupService(GarrilinFirebaseMessagingService.class).onNewToken("fcm-first");
        MainLayoutActivity main = AppDriver.signInToHome();
        assertEquals("fcm-first", deviceRegId());

        // The second token arrives while the user is already signed in, so its upload is awaited
        // with until instead of checked at once.
        Robolectric.setupService(GarrilinFirebaseMessagingService.class).onNewToken("fcm-second");
        assertTrue("the new token did not reach the server", until(() -> "fcm-second".equals(deviceRegId())));

        JsonObject push = new JsonObject();
        push.addProperty("code", "13");
        push.addProperty("title", "Maria is live: cooking");
        push.addProperty("url", backend.baseUrl() + "inside-live?id=il-cooking");
        push.addProperty("insideLiveUserId", "lu-maria");
        push.addProperty("resellerId", "5806a36b2cdc30eb9619f678");
        FcmDriver.push(push);
        assertTrue("no inside-live banner", until(() -> AppDriver.shows(main.getWindow().getDecorView(), "Maria is live: cooking")));
        // The banner must show the unfollow string for the pushed user lu-maria.
        assertTrue("the followed user is offered to follow", AppDriver.shows(main.getWindow().getDecorView(), main.getString(R.string.unfollow)));

        // Activities started earlier are cleared, so the next one read is the one that the banner
        // tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.notification_wrapper).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
        // The pushed url carries id=il-cooking, and that same id is expected as the stream id
        // extra.
        assertEquals("fromInsideLive", player.getStringExtra("from"));
        assertEquals("il-cooking", player.getStringExtra("intentStreamingID"));
        // The tap must also take the banner off the home screen.
        assertFalse(AppDriver.shows(main.getWindow().getDecorView(), "Maria is live: cooking"));

        // The inside-live screen is built on its own and polled until its event is listed, since
        // the list is filled asynchronously.
        InsideLiveActivity insideLive = Robolectric.buildActivity(InsideLiveActivity.class).setup().get();
        assertTrue("no live event listed", until(() -> AppDriver.shows(insideLive.getWindow().getDecorView(), "Cooking with Maria")));
        assertFalse(AppDriver.shows(insideLive.getWindow().getDecorView(), "Sponsored"));
    }
}
