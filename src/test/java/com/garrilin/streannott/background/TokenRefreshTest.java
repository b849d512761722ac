/*
 * Tests the 401 handling in RetrofitTasks and Token against BackendStub. A call rejected for an
 * expired access token triggers one refresh and a "tokenBroadcastReceiverIntent" broadcast that
 * names the call to repeat. A second 401 soon after a refresh, or a refused refresh, clears the
 * token and restarts the app at the splash screen in a new, cleared task. A server that cannot be
 * reached leaves the user signed in. Each test signs in first, then changes the backend or the
 * stored refresh time before the call.
 */
package com.garrilin.streannott.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backendstub.BackendStub;

/** The 401 rule the screens rest on: refresh the token once, then repeat the call; else log out. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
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
     * Returns the first broadcast sent so far with the token action, or null if there is none; the
     * tests poll it or assert that it is absent.
     */
    private Intent tokenBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("tokenBroadcastReceiverIntent".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aRejectedTokenIsRefreshedAndTheCallIsNamedForRepeating() {
        Token first = AppDriver.signIn("demouser", "demo1234");
        // From here the backend rejects every issued access token with 401, so the next call must
        // go through a refresh.
        backend.expireAccessTokens();

        // getUser is called, gets a 401, and refreshes in the background; the test polls for up to
        // 10 s for the announcement.
        RetrofitTasks.getOnlyUser(RuntimeEnvironment.getApplication(), true);
        long end = System.currentTimeMillis() + 10000;
        while (tokenBroadcast() == null && System.currentTimeMillis() < end) {
            AppDriver.settle(50);
        }

        Intent broadcast = tokenBroadcast();
        assertNotNull("no refresh was announced", broadcast);
        assertEquals("getUser", broadcast.getStringExtra("tokenBroadcastInfo"));
        assertNotEquals(first.getAccess_token(), SharedPreferencesHelper.getToken().getAccess_token());
        // The stored token must be new and expire in the future.
        assertTrue(SharedPreferencesHelper.getToken().getExpires_at() > System.currentTimeMillis());
    }

    @Test
    public void aSecond401WithinFifteenMinutesLogsOutToTheSplashScreen() {
        AppDriver.signIn("demouser", "demo1234");
        // Records now as the last refresh time, so the refresh asked for right after counts as a
        // second 401 within the window and is refused.
        SharedPreferencesHelper.setRefreshTokenTime();

        boolean refreshed = RetrofitTasks.refreshTokenIfExist(RuntimeEnvironment.getApplication(), "getUser");

        assertEquals(false, refreshed);
        assertNull(SharedPreferencesHelper.getToken());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK, so the splash screen starts alone in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void aRefusedRefreshLogsOutToTheSplashScreen() {
        AppDriver.signIn("demouser", "demo1234");
        backend.expireAccessTokens();
        // With refresh tokens forgotten too, the refresh itself is refused, which must log out
        // without any repeat broadcast.
        backend.forgetRefreshTokens();

        RetrofitTasks.refreshTokenIfExist(RuntimeEnvironment.getApplication(), "getUserServices");
        Intent next = AppDriver.nextStartedActivity(10000);

        assertNotNull(next);
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SharedPreferencesHelper.getToken());
        assertNull(tokenBroadcast());
    }

    @Test
    public void aRefreshThatCannotReachTheServerKeepsTheUserSignedIn() {
        AppDriver.signIn("demouser", "demo1234");
        // With the server stopped, the refresh fails to connect; that must neither clear the token
        // nor start the splash screen.
        backend.stop();

        SharedPreferencesHelper.getToken().refresh(RuntimeEnvironment.getApplication(), "getUser");

        assertNotNull(SharedPreferencesHelper.getToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
