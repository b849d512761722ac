/*
 * Exercises the account screens of a user who is signed in through the login screen before each
 * test, against a fresh backend. Results are checked in three places: the intents the screens
 * start, the values kept by SharedPreferencesHelper, and the backend's JSON for the first account,
 * read through demo(). row both finds a list row by its text and clicks it, and alertTitle reads
 * the title of the latest dialog, so a check made after a click follows the dialog that click
 * produced. One test holds the backend's lock so that the server answers only after the screen is
 * gone.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backendstub.BackendStub;

/** The signed-in account jobs: settings rows, language, logout, profile, password, payment cards, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Started before each test and stopped after it; setup also signs in, so every test begins
     * with a stored user and token.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // Signing in here sets the SharedPreferencesHelper values the screens read before any
        // screen is built.
        ShopJobTest.signInAtLogin();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private JsonObject demo() {
        // The first account in the backend's data is taken as the demo user that setup signed in.
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh with getView, and the first whose tree shows the text is
        // clicked, with its position passed as both position and id. A missing text fails the test
        // with an AssertionError instead of returning null.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (AppDriver.shows(row, text)) {
                list.performItemClick(row, i, i);
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String alertTitle() {
        // Reads the title view of the most recently shown dialog; this fails with an exception if
        // that dialog has no alertTitle view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void eachRowOpensItsScreenAndLogoutReturnsToAnEmptyLogin() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settings_listview);
        // Each pair maps a row's text to the simple name of the activity it must start; the
        // package prefix is added in the assertion.
        String[][] screens = {{"Profile", "ProfileActivity"}, {"Inbox", "InboxActivity"}, {"Subscriptions", "ProfileServicesActivity"},
                {"Payment information", "PaymentInformationActivity"}, {"Cellular data", "CellularDataActivity"},
                {"Login code", "LoginCodeActivity"}, {"Language", "LanguageActivity"}};
        Intent opened = null;
        for (String[] screen : screens) {
            row(rows, screen[0]);
            // With only 100 ms to wait, a row that starts nothing leaves opened null, and the
            // dereference below fails the test.
            opened = AppDriver.nextStartedActivity(100);
            // The row text serves as the assertion message, so a failure names the row.
            assertEquals(screen[0], "com.garrilin.streannott.activity." + screen[1], opened.getComponent().getClassName());
        }

        row(rows, "Log out");
        Intent start = AppDriver.nextStartedActivity(100);
        assertEquals(SplashscreenActivity.class.getName(), start.getComponent().getClassName());
        // Logout must clear both the stored user and the token, and the settings screen must
        // finish.
        assertNull(SharedPreferencesHelper.getUser());
        assertNull(SharedPreferencesHelper.getToken());
        assertTrue(settings.isFinishing());
        AppDriver.launch(start);
        // The splash screen is launched and, within 10 s, must start the login screen, whose
        // password field is then read.
        LoginActivity login = AppDriver.launch(AppDriver.nextStartedActivity(10000));
        assertEquals("the password stays", "", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void aLanguageChosenWhileSignedInRestartsAtHome() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(settings.findViewById(R.id.settings_listview), "Language");
        LanguageActivity language = AppDriver.launch(AppDriver.nextStartedActivity(100));
        row(language.findViewById(R.id.language_listview), "Español");
        // Choosing Español stores the language code ES.
        assertEquals("ES", SharedPreferencesHelper.getSelectedLanguage());
        // The screen that the language choice starts is launched, and it in turn must start the
        // home screen within 10 s.
        AppDriver.launch(AppDriver.nextStartedActivity(100));
        assertEquals(MainLayoutActivity.class.getName(), AppDriver.nextStartedActivity(10000).getComponent().getClassName());
    }

    @Test
    public void theProfileSavesAndThePasswordChanges() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The wait lets the profile finish loading before the country spinner is read.
        AppDriver.settle(500);
        assertEquals("United States", ((android.widget.Spinner) profile.findViewById(R.id.register_country)).getSelectedItem());
        ((EditText) profile.findViewById(R.id.register_firstname)).setText("Dana");
        profile.findViewById(R.id.register_button).performClick();
        AppDriver.settle(1000);
        // A successful save shows a dialog titled successfully_edited_title. The new first name
        // must then appear both in the backend and in the stored user.
        assertEquals(profile.getString(R.string.successfully_edited_title), alertTitle());
        assertEquals("Dana", demo().getAsJsonObject("user").get("firstname").getAsString());
        // Only the first name was edited, so the country sent with it must still be United States.
        assertEquals("the country stays", "United States", demo().getAsJsonObject("user").get("country").getAsString());
        assertEquals("Dana", SharedPreferencesHelper.getUser().getFirstname());
        // Saving the profile must not touch the password stored at sign-in.
        assertEquals("the password stays", "demo1234", SharedPreferencesHelper.getPassword());

        profile.findViewById(R.id.register_password).performClick();
        // Tapping the password field opens a dialog with three fields, and this same dialog object
        // is used for both attempts.
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.change_password_old)).setText("wrong-one");
        ((EditText) change.findViewById(R.id.change_password_new)).setText("newpass12");
        ((EditText) change.findViewById(R.id.change_password_new_again)).setText("newpass12");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        // A wrong old password is refused with invalid_old_password, and the test goes on in the
        // same dialog.
        assertEquals(profile.getString(R.string.invalid_old_password), alertTitle());

        ((EditText) change.findViewById(R.id.change_password_old)).setText("demo1234");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        assertEquals(profile.getString(R.string.password_successfully_changed_title), alertTitle());
        assertEquals("newpass12", SharedPreferencesHelper.getPassword());
        // The new password must be stored locally and also saved to the backend account.
        assertEquals("newpass12", demo().get("password").getAsString());
    }

    @Test
    public void aPickedPictureIsUploadedAndServed() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // An 8x8 PNG is written to the cache directory, so the result points at a real, readable
        // image file.
        File picture = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 203 with RESULT_OK is passed straight to onActivityResult with this file's
        // uri, as a picker result would be.
        profile.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.settle(1500);
        String image = SharedPreferencesHelper.getUser().getImage();
        // The stored user's image becomes the backend url for user u-demo. Fetching that url must
        // then return 200 with a PNG content type, which shows the upload reached the server.
        assertEquals(backend.baseUrl() + "web/images/users/u-demo", image);
        HttpURLConnection served = (HttpURLConnection) new URL(image).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("image/png", served.getContentType());
    }

    /**
     * Fills every card field, sets the default switch, calls savePaymentCard with a null view,
     * then waits 800 ms for the server's answer.
     */
    private static void addCard(PaymentInformationActivity screen, String number, String year, boolean makeDefault) {
        ((EditText) screen.findViewById(R.id.payment_info_card_number)).setText(number);
        ((EditText) screen.findViewById(R.id.payment_info_card_exp_month)).setText("12");
        ((EditText) screen.findViewById(R.id.payment_info_card_exp_year)).setText(year);
        ((EditText) screen.findViewById(R.id.payment_info_card_cvc)).setText("123");
        ((Switch) screen.findViewById(R.id.payment_info_card_default)).setChecked(makeDefault);
        screen.savePaymentCard(null);
        AppDriver.settle(800);
    }

    private static boolean isDefault(ListView cards, int position) {
        // A card counts as default when its default button is disabled, so the default row is the
        // one whose button cannot be tapped.
        return !cards.getAdapter().getView(position, null, cards).findViewById(R.id.item_credit_card_default).isEnabled();
    }

    @Test
    public void cardsAreListedAddedAndMadeDefault() {
        PaymentInformationActivity screen = Robolectric.buildActivity(PaymentInformationActivity.class).setup().get();
        AppDriver.settle(500);
        ListView cards = screen.findViewById(R.id.payment_info_card_list);
        // The card list stays hidden while the account has no cards.
        assertEquals(View.GONE, cards.getVisibility());

        addCard(screen, "4242424242424242", "2039", true);
        // The year field keeps only "20" of "2039", and saving with that year shows the
        // expiry_format toast.
        assertEquals("the year is two digits long", "20", ((EditText) screen.findViewById(R.id.payment_info_card_exp_year)).getText().toString());
        assertEquals(screen.getString(R.string.expiry_format), ShadowToast.getTextOfLatestToast());
        addCard(screen, "4242424242424241", "39", true);
        // A number that differs from the accepted one only in its last digit is refused with
        // invalid_credit_card.
        assertEquals(screen.getString(R.string.invalid_credit_card), ShadowToast.getTextOfLatestToast());
        addCard(screen, "4242424242424242", "39", true);
        addCard(screen, "5555555555554444", "39", false);
        // Only the two accepted cards are listed, so the refused attempts added nothing. The
        // second row shows its number masked down to the last four digits.
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(AppDriver.shows(cards.getAdapter().getView(1, null, cards), "**** **** **** 4444"));
        // The second card was saved with the switch off, so the first card stays default.
        assertTrue("the switch left off keeps the default", isDefault(cards, 0));
        assertFalse(isDefault(cards, 1));

        // Tapping the second card's default button moves the default to it, which is checked on
        // freshly built rows.
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.item_credit_card_default).performClick();
        AppDriver.settle(800);
        assertFalse(isDefault(cards, 0));
        assertTrue(isDefault(cards, 1));
    }

    @Test
    public void aCardSavedAsTheScreenIsLeftClosesItsDialogAndTheLateAnswerLeavesTheScreen() {
        ActivityController<PaymentInformationActivity> controller = Robolectric.buildActivity(PaymentInformationActivity.class).setup();
        PaymentInformationActivity screen = controller.get();
        AppDriver.settle(500);
        Dialog loading;
        // the stand-in answers under its lock, so only after the user has left
        synchronized (backend) {
            ((EditText) screen.findViewById(R.id.payment_info_card_number)).setText("4242424242424242");
            ((EditText) screen.findViewById(R.id.payment_info_card_exp_month)).setText("12");
            ((EditText) screen.findViewById(R.id.payment_info_card_exp_year)).setText("39");
            ((EditText) screen.findViewById(R.id.payment_info_card_cvc)).setText("123");
            // savePaymentCard shows a loading dialog, which is captured here. The screen is then
            // finished and destroyed while the lock is still held.
            screen.savePaymentCard(null);
            loading = ShadowDialog.getLatestDialog();
            screen.finish();
            // The controller drives pause, stop and destroy in that order, so the screen is fully
            // torn down before any answer can arrive.
            controller.pause().stop().destroy();
        }
        // Checked right after the lock is released: tearing the screen down must already have
        // dismissed its loading dialog.
        assertFalse("the loading dialog outlived its screen", loading.isShowing());
        AppDriver.settle(800);
        // Once the answer is let through, the card still reaches the server as the account's one
        // payment account.
        assertEquals(1, demo().getAsJsonArray("paymentAccounts").size());
        // The destroyed screen's card list must stay GONE, so the late answer binds no cards into
        // it.
        assertEquals("the late answer filled the left screen", View.GONE, screen.findViewById(R.id.payment_info_card_list).getVisibility());
    }

    @Test
    public void aPaidServiceIsCancelled() {
        ProfileServicesActivity services = Robolectric.buildActivity(ProfileServicesActivity.class).setup().get();
        AppDriver.settle(800);
        ListView list = services.findViewById(R.id.subscription_listview);
        // Only the first service row is used, and its cancel button must be visible.
        View cancel = list.getAdapter().getView(0, null, list).findViewById(R.id.item_services_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(800);
        JsonObject service = demo().getAsJsonObject("userServices").getAsJsonArray("services").get(0).getAsJsonObject();
        // Cancelling marks the service as ending at the period end rather than removing it. The
        // rebuilt row then hides its cancel button.
        assertTrue(service.get("cancelingAtPeriodEnd").getAsBoolean());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_services_button).getVisibility());
    }
}
