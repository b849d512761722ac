package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.FcmDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.fcm.GarrilinFirebaseMessagingService;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** The inside chat job: terms, partners, a one-to-one chat through the SNS stand-in and push, channel comments. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // the device's own id, which every Android device has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2f3b4c6d7e80");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void signInToHome() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        LoginActivity login = AppDriver.launch(AppDriver.nextStartedActivity(10000));
        ((EditText) login.findViewById(R.id.login_username)).setText("demouser");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.login_login_btn).performClick();
        Intent home = AppDriver.nextStartedActivity(15000);
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
        AppDriver.launch(home);
        AppDriver.settle(3000);
    }

    @Test
    public void theChatAfterItsTerms() {
        Robolectric.setupService(GarrilinFirebaseMessagingService.class).onNewToken("fcm-demo");
        signInToHome();
        System.out.println("DEVICES " + backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("devices"));
        System.out.println("SIG " + SharedPreferencesHelper.getSignature() + " " + SharedPreferencesHelper.getDeviceId());
        ActivityController<LivePlayerWithAdsActivity> player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class,
                LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(), new Channel(SharedPreferencesHelper.getChannelById("ch-news")))).setup();
        player.get().findViewById(R.id.part_controller_chat).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        ((AlertDialog) terms).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(3000);
        System.out.println("ACT " + player.get() + " chat wrapper children " + ((android.view.ViewGroup) player.get().findViewById(R.id.inside_chat_wrapper)).getChildCount());
        AppDriver.settle(8000);
        System.out.println("DATA " + backend.data().get("chat"));
        assertTrue(AppDriver.shows(player.get().getWindow().getDecorView(), "Ana Partner"));
    }
}
