/*
 * Drives the signed-out account flows through the real screens against a fresh BackendStub that
 * each test starts and stops. Screens are reached by launching the intents the app itself starts,
 * or by building an activity directly once the splash has run. Input goes in through view ids and
 * clicks, and dialogs are read through the latest one Robolectric recorded. Results are checked in
 * SharedPreferencesHelper, in alert texts and toasts, or in the stub's JSON data. For the TV cases
 * the package manager reports the leanback feature, so the splash offers a choice dialog fragment
 * instead of starting the login screen.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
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
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendStub;

/** The signed-out account jobs: register, password reset, social sign-up, sign-in by code on a TV. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // startBackend also clears the ExoPlayer singleton and points every app URL at this stub,
        // so this must run before any activity is built.
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The cast in launch fails if the splash starts something other than the login screen within
     * 10 s. Tests that then build another activity themselves call this only for the splash's
     * startup work.
     */
    private static LoginActivity openLogin() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        return AppDriver.launch(AppDriver.nextStartedActivity(10000));
    }

    /**
     * Reads the title view of whichever dialog was shown last, so a later dialog without
     * R.id.alertTitle would give a NullPointerException here.
     */
    private static String latestAlertTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        return title.getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the sign-up form and agrees to the terms. */
    private static void register(RegisterActivity register, String email, String coupon) {
        type(register, R.id.register_firstname, "Nora");
        type(register, R.id.register_lastname, "New");
        type(register, R.id.register_email, email);
        type(register, R.id.register_email_retype, email);
        type(register, R.id.register_password, "secret12");
        type(register, R.id.confirm_password, "secret12");
        ((EditText) register.findViewById(R.id.register_poll_wrapper).findViewWithTag("poll-coupon")).setText(coupon);
        // The birth-date field opens a dialog with a picker. DatePicker months count from zero, so
        // (1990, 4, 17) is 17 May 1990.
        register.findViewById(R.id.register_birth_date).performClick();
        Dialog birthDate = ShadowDialog.getLatestDialog();
        ((DatePicker) birthDate.findViewById(R.id.register_birth_date_picker)).updateDate(1990, 4, 17);
        // After the dismiss, settle(20) runs the main looper so the dismissal is handled before
        // the form is submitted.
        birthDate.dismiss();
        AppDriver.settle(20);
        // The sign-up button only shows the terms; agreeing sends the form, and the 1000 ms cover
        // the server's answer.
        register.findViewById(R.id.register_button).performClick();
        register.findViewById(R.id.terms_agree).performClick();
        AppDriver.settle(1000);
    }

    @Test
    public void aNewUserRegistersAndThenSignsIn() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_register_btn).performClick();
        // The login screen's register button starts RegisterActivity, which is launched from that
        // intent.
        RegisterActivity register = AppDriver.launch(AppDriver.nextStartedActivity(1000));
        register(register, "nora@example.com", "");

        // A successful sign-up sends the user back to the login screen with the new address
        // already filled in, as the next assertion checks.
        Intent back = AppDriver.nextStartedActivity(3000);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        login = AppDriver.launch(back);
        assertEquals("nora@example.com", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        login.findViewById(R.id.login_login_btn).performClick();
        AppDriver.settle(4000);
        assertEquals("nora@example.com", SharedPreferencesHelper.getUser().getUsername());
        // A fresh account ends in the alert that the user has no services, which proves the
        // sign-in reached the server and the user was stored.
        assertEquals("a new user has no services yet", login.getString(R.string.not_user_services_title), latestAlertTitle());
    }

    @Test
    public void registerErrorsShowTheirAlerts() {
        openLogin();
        // One form is reused for all four submissions. register() retypes every field, so each
        // attempt differs only by address and coupon, and each check reads the latest dialog.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(register, "demo@example.com", "");
        assertEquals(register.getString(R.string.username_mail_exist_title), latestAlertTitle());

        register(register, "nocoupon@example.com", "NOSUCHCODE");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.coupon_is_not_exist_text), message.getText().toString());

        register(register, "oldcoupon@example.com", "SUMMER19");
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.coupon_is_not_active_text), message.getText().toString());

        register(register, "coupon@example.com", "KIDSWEEK");
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.coupon_active_social_text), message.getText().toString());
    }

    @Test
    public void cancellingTheTermsLeavesTheSignUpButtonUsable() {
        openLogin();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(register, "demo@example.com", "");
        register.findViewById(R.id.register_button).performClick();
        // After cancelling the terms, the sign-up button must be enabled again for another try.
        register.findViewById(R.id.terms_cancel).performClick();
        assertTrue(register.findViewById(R.id.register_button).isEnabled());
    }

    @Test
    public void theSignUpFormStopsBadEntriesBeforeTheServer() {
        openLogin();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_firstname, "Nora");
        type(register, R.id.register_lastname, "New");
        // Each bad entry is corrected in turn to reach the next check: the five-letter password
        // first, then the mismatched confirmation, then the address.
        type(register, R.id.register_password, "short");
        type(register, R.id.confirm_password, "short");
        register.findViewById(R.id.register_button).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.invalid_value_for_password), message.getText().toString());

        type(register, R.id.register_password, "secret12");
        type(register, R.id.confirm_password, "secret13");
        register.findViewById(R.id.register_button).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.invalid_value_for_confirm_password), message.getText().toString());

        type(register, R.id.confirm_password, "secret12");
        type(register, R.id.register_email, "not-an-address");
        type(register, R.id.register_email_retype, "not-an-address");
        register.findViewById(R.id.register_button).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(register.getString(R.string.invalid_value_for_email), message.getText().toString());
        // The accounts on the stub are counted afterwards; the expected two holds only if none of
        // the three submissions created an account.
        assertEquals("nothing reached the server", 2, backend.data().getAsJsonArray("accounts").size());
    }

    @Test
    public void aGuestOpeningTheProfileIsSentToTheSettings() {
        openLogin();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The guest is redirected within 100 ms, and the profile screen finishes itself.
        assertEquals(SettingsActivity.class.getName(), AppDriver.nextStartedActivity(100).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aPasswordResetIsSentOnlyToAStoredAddress() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = AppDriver.launch(AppDriver.nextStartedActivity(1000));

        type(forgot, R.id.forgot_password_email, "nobody@example.com");
        // resetPassword is called directly with a null view. The positive button of the
        // confirmation it shows is what sends the request.
        forgot.resetPassword(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(forgot.getString(R.string.invalid_email_address_text), message.getText().toString());

        type(forgot, R.id.forgot_password_email, "demo@example.com");
        forgot.resetPassword(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(forgot.getString(R.string.email_has_been_sent), message.getText().toString());
        // Only the second request, for a known address, leaves mail in the stub's outbox.
        assertEquals(1, backend.data().getAsJsonObject("account").getAsJsonArray("outbox").size());
    }

    @Test
    public void facebookSignUpRegistersWithTheServerAndSignsIn() {
        openLogin();
        LoginConnectActivity connect = Robolectric.buildActivity(LoginConnectActivity.class).setup().get();
        connect.findViewById(R.id.sign_in_fb_btn).performClick();
        AppDriver.settle(4000);
        assertEquals("facebook.viewer@example.com", SharedPreferencesHelper.getUser().getUsername());
        assertEquals("Fay", SharedPreferencesHelper.getUser().getFirstname());
    }

    @Test
    public void aCodeShownToASignedInUserSignsInATv() {
        // the TV's own id and push token, which every Android device has (the chat needs the device registered)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1e2f3b4c6d7e81");
        // The service is given a push token so that the TV can register for chat.
        Robolectric.setupService(com.garrilin.streannott.fcm.GarrilinFirebaseMessagingService.class).onNewToken("fcm-tv");
        // Signs in on the app's own OAuth client without going through the screens, so the code
        // screen finds a stored token.
        AppDriver.signIn("demouser", "demo1234");
        LoginCodeActivity codeScreen = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        // Tapping the progress wrapper requests a code, which must come back as exactly six
        // digits.
        codeScreen.findViewById(R.id.login_code_progress_wrapper).performClick();
        AppDriver.settle(1000);
        String code = ((TextView) codeScreen.findViewById(R.id.login_code_tv)).getText().toString();
        assertTrue("no code shown: " + code, code.matches("\\d{6}"));

        // Signing out makes the next splash treat the device as signed out. The leanback feature
        // then makes it a TV.
        SharedPreferencesHelper.logOut();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        AppDriver.settle(2000);
        // Ten milliseconds are enough to catch a start that the splash had already queued.
        assertNull("a TV offers the choice first", AppDriver.nextStartedActivity(10));
        DialogFragment choice = (DialogFragment) splash.getFragmentManager().findFragmentByTag("loginDialog");
        choice.getDialog().findViewById(R.id.login_with_code).performClick();
        AppDriver.settle(100);
        Dialog typing = ((DialogFragment) splash.getFragmentManager().findFragmentByTag("loginWithCode")).getDialog();
        ((EditText) typing.findViewById(R.id.login_code)).setText(code);
        typing.findViewById(R.id.login_btn).performClick();

        // Entering the code must lead to the home screen within 10 s, signed in as the user who
        // asked for the code.
        Intent home = AppDriver.nextStartedActivity(10000);
        assertNotNull(home);
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("demouser", SharedPreferencesHelper.getUser().getUsername());

        // the one-time password stays the user's password: the inside chat signs in with it later
        AppDriver.launch(home);
        AppDriver.settle(3000);
        // The player is built for the stored channel "ch-news" so that its chat can be opened.
        ActivityController<LivePlayerWithAdsActivity> player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class,
                LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(), new Channel(SharedPreferencesHelper.getChannelById("ch-news")))).setup();
        AppDriver.settle(2000);
        player.get().findViewById(R.id.part_controller_chat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for up to 300 × 50 ms, about 15 s, until the chat shows "Ana Partner". This only
        // happens once the chat has signed in.
        for (int i = 0; i < 300 && !AppDriver.shows(player.get().findViewById(R.id.inside_chat_wrapper), "Ana Partner"); i++) {
            AppDriver.settle(50);
        }
        assertTrue("the chat got no token", AppDriver.shows(player.get().findViewById(R.id.inside_chat_wrapper), "Ana Partner"));
    }

    /** A TV's splash offers the choice; it opens the code dialog ("loginWithCode"). */
    private static ActivityController<SplashscreenActivity> openCodeDialogOnATv() {
        // The same steps the code test above uses to bring up the code dialog, for tests that
        // start already signed out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        AppDriver.settle(2000);
        ((DialogFragment) splash.get().getFragmentManager().findFragmentByTag("loginDialog")).getDialog().findViewById(R.id.login_with_code).performClick();
        AppDriver.settle(100);
        return splash;
    }

    private static Dialog codeDialog(ActivityController<SplashscreenActivity> splash) {
        // The dialog is looked up again through its tag each time, so after a recreate the result
        // is that of the new activity.
        return ((DialogFragment) splash.get().getFragmentManager().findFragmentByTag("loginWithCode")).getDialog();
    }

    @Test
    public void aSignInThatFailsAfterTheCodeLetsTheUserTryAgain() throws InterruptedException {
        AppDriver.signIn("demouser", "demo1234");
        LoginCodeActivity codeScreen = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        codeScreen.findViewById(R.id.login_code_progress_wrapper).performClick();
        AppDriver.settle(1000);
        String code = ((TextView) codeScreen.findViewById(R.id.login_code_tv)).getText().toString();
        SharedPreferencesHelper.logOut();

        Dialog typing = codeDialog(openCodeDialogOnATv());
        ((EditText) typing.findViewById(R.id.login_code)).setText(code);
        typing.findViewById(R.id.login_btn).performClick();
        // the code is looked up, then the connection drops before the sign-in with it
        Thread.sleep(2000);
        // Thread.sleep lets the network thread look up the code while the main looper stands
        // still. Stopping the stub then makes the sign-in that follows fail.
        backend.stop();
        AppDriver.settle(3000);

        // The failure must show the invalid-code toast and enable the sign-in button again so the
        // user can retry.
        assertEquals(typing.getContext().getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertTrue(typing.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void aCodeDialogTurnedWithTheScreenBeforeTheAnswerStaysOpen() {
        ActivityController<SplashscreenActivity> splash = openCodeDialogOnATv();
        Dialog typing = codeDialog(splash);
        ((EditText) typing.findViewById(R.id.login_code)).setText("000000");
        typing.findViewById(R.id.login_btn).performClick();
        // The activity is recreated before the answer is handled. The check then reads the dialog
        // from the new activity, which must still be showing.
        splash.recreate();
        AppDriver.settle(2000);
        assertTrue(codeDialog(splash).isShowing());
    }
}
