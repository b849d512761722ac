/*
 * Checks where the launcher screen sends the app, each test against a fresh backend. Routing is
 * read from the next started activity, where null means nothing was opened, and from the reseller
 * and device values stored by SharedPreferencesHelper.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** Where the launcher goes: login without a user, home with one, nowhere on "exit" or without a reseller. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // hasNewVersion is static and would otherwise carry over between tests, so it is reset to
        // false here; aNewAppVersionKeepsTheSplashScreen sets it to true.
        SplashscreenActivity.hasNewVersion = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aStoredUserGoesHomeWithTheLinkHandedOn() {
        AppDriver.signIn("demouser", "demo1234");
        // The stored user is parsed from the backend's first account, so the splash screen starts
        // with a user present.
        SharedPreferencesHelper.putUser(new Gson().fromJson(backend.data().getAsJsonArray("accounts").get(0)
                .getAsJsonObject().get("user"), UserDTO.class));
        // The link's data and its analytics extra of 2 must both be handed on to the home screen
        // unchanged.
        Intent link = new Intent().setData(Uri.parse("https://example.org/watch?id=ch-news")).putExtra("analytics", 2);

        Robolectric.buildActivity(SplashscreenActivity.class, link).setup();
        Intent next = AppDriver.nextStartedActivity(10000);

        assertNotNull(next);
        assertEquals(MainLayoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link.getData(), next.getData());
        assertEquals(2, next.getIntExtra("analytics", -1));
        // After loading, the server base url is the backend's url with web/ appended.
        assertEquals(backend.baseUrl() + "web/", AppController.getServerBaseUrl());
        assertNotNull(SharedPreferencesHelper.getResellerBasic());
        assertNotNull(SharedPreferencesHelper.getDevice());
    }

    @Test
    public void exitClosesTheAppWithoutLoading() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent().putExtra("exit", true)).setup().get();

        assertTrue(splash.isFinishing());
        // With "exit" set, the splash finishes at once: nothing starts within 1 s, and no reseller
        // is stored.
        assertNull(AppDriver.nextStartedActivity(1000));
        assertNull(SharedPreferencesHelper.getResellerBasic());
    }

    @Test
    public void aNewAppVersionKeepsTheSplashScreen() {
        SplashscreenActivity.hasNewVersion = true;

        Robolectric.buildActivity(SplashscreenActivity.class).setup();

        // With a new version flagged, nothing starts within 3 s.
        assertNull(AppDriver.nextStartedActivity(3000));
    }

    @Test
    public void withoutAReachableServerOrAStoredResellerTheErrorShowsAndNothingOpens() {
        // The backend is stopped before the splash loads, so no reseller can be fetched.
        // stopBackend calls stop again after the test.
        backend.stop();

        Robolectric.buildActivity(SplashscreenActivity.class).setup();

        assertNull(AppDriver.nextStartedActivity(3000));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
    }
}
