/*
 * Checks the receiver that the application registers for the inside_chat action: a broadcast with
 * a true "profile" extra starts ProfileActivity exactly once for a signed-in user, and starts
 * nothing when the session was entered with skip.
 */
package com.garrilin.streannott.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's start: the chat receiver it registers acts once per broadcast, and not for guests. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    /**
     * The broadcast is limited to the app's package; the 100 ms settle lets the receiver run
     * before the test reads the started activities.
     */
    private void sendProfileRequest() {
        AppController app = AppController.getInstance();
        app.sendBroadcast(new Intent(app.getString(R.string.inside_chat)).setPackage(app.getPackageName()).putExtra("profile", true));
        AppDriver.settle(100);
    }

    @Test
    public void theChatReceiverOpensTheProfileOnce() {
        sendProfileRequest();

        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(first);
        assertEquals(ProfileActivity.class.getName(), first.getComponent().getClassName());
        // A second read returning null shows the receiver started only one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGuestIsNotSentToTheProfile() {
        // Marks the session as entered with skip, which is the guest case.
        SharedPreferencesHelper.putLoggedWithSkip(true);

        sendProfileRequest();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
