/*
 * Tests of the start and sign-in path against a backend stub that is started before each test and
 * stopped after it. Most tests open the splash screen, follow it to the login screen and submit
 * credentials; a few build the login or connect screen directly or sign in through AppDriver. The
 * outcome is read from the next started activity, the stored user, token or reseller, or the
 * latest dialog. Failures come from removing parts of the stub's data before the request that
 * needs them.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** The start and login job: splash, sign in with username and password, home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // A fresh stub per test, so data removed by one test is back for the next.
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private LoginActivity openLoginFromSplash() {
        // The splash screen starts the next screen itself; its intent is awaited for up to 10
        // seconds and must target the login screen.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        Intent next = AppDriver.nextStartedActivity(10000);
        assertNotNull("the splash screen opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.launch(next);
    }

    private void signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Fills both fields and presses the login button; the result arrives asynchronously.
        login.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void rightCredentialsReachTheHomeScreenWithTheUserStored() {
        LoginActivity login = openLoginFromSplash();
        signIn(login, "demouser", "demo1234");

        // Waits up to 15 seconds for the login to start the next screen.
        Intent home = AppDriver.nextStartedActivity(15000);
        assertNotNull("login never left the login screen", home);
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
        // A successful login stores the user and a token locally.
        assertEquals("demouser", SharedPreferencesHelper.getUser().getUsername());
        assertNotNull(SharedPreferencesHelper.getToken());

        MainLayoutActivity main = AppDriver.launch(home);
        AppDriver.settle(3000);
        assertFalse(main.isFinishing());
        assertTrue("the home screen shows no channel", AppDriver.shows(main.getWindow().getDecorView(), "News 24"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        LoginActivity login = openLoginFromSplash();
        signIn(login, "demouser", "not-the-password");

        // Nothing started within 3 seconds means the login screen stayed.
        assertNull(AppDriver.nextStartedActivity(3000));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.invalid_parameters), message.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesHelper.getUser());
        // The login button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.login_login_btn).isEnabled());
    }

    @Test
    public void aServerErrorOnTheUserShowsTheErrorAndStays() {
        LoginActivity login = openLoginFromSplash();
        // the server fails on the user request (500)
        backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().remove("active");
        signIn(login, "demouser", "demo1234");

        assertNull(AppDriver.nextStartedActivity(3000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.server_error_try_again), message.getText().toString());
        // The static progress dialog must be dismissed on the error path.
        assertFalse("the progress dialog still blocks the screen", LoginActivity.pd.isShowing());
        assertTrue(login.findViewById(R.id.login_login_btn).isEnabled());
    }

    @Test
    public void anEmailAddressSignsInOnTheConnectScreen() {
        openLoginFromSplash();
        // The login screen is opened first; the connect screen is then built directly.
        LoginConnectActivity connect = Robolectric.buildActivity(LoginConnectActivity.class).setup().get();
        ((EditText) connect.findViewById(R.id.email_et)).setText("demo@example.com");
        ((EditText) connect.findViewById(R.id.password_et)).setText("demo1234");
        connect.findViewById(R.id.sign_in_btn).performClick();

        Intent home = AppDriver.nextStartedActivity(15000);
        assertNotNull("the e-mail was refused", home);
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
        // The e-mail address resolves to the account demouser.
        assertEquals("demouser", SharedPreferencesHelper.getUser().getUsername());
    }

    @Test
    public void aTokenRefreshAfterTheUserCameBackRepeatsTheCall() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // The login screen is built with the intent the splash started.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, AppDriver.nextStartedActivity(10000)).setup();
        // Pausing and resuming stands for the user leaving and coming back to the login screen.
        login.pause().resume();
        AppDriver.signIn("demouser", "demo1234");

        // Asks for a token refresh that repeats getResellerFull with the login screen as context.
        RetrofitTasks.refreshTokenIfExist(login.get(), "getResellerFull");
        // Polls up to 200 times 50 ms, about 10 seconds, until the full reseller is stored.
        for (int i = 0; i < 200 && SharedPreferencesHelper.getFullReseller() == null; i++) {
            AppDriver.settle(50);
        }
        assertNotNull("the login screen ignored the refreshed token", SharedPreferencesHelper.getFullReseller());
    }

    @Test
    public void aResellerThatNeverArrivesShowsTheErrorAndStays() {
        LoginActivity login = openLoginFromSplash();
        // the server fails on the reseller request (500)
        backend.data().remove("reseller");
        signIn(login, "demouser", "demo1234");

        // Nothing started within 4 seconds means the login screen stayed.
        assertNull(AppDriver.nextStartedActivity(4000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.server_error_try_again), message.getText().toString());
        assertTrue(login.findViewById(R.id.login_login_btn).isEnabled());
    }

    @Test
    public void aTabLayoutThatFailedToLoadLoadsAtTheNextOpening() {
        // the server answers the first tab layout request with nothing
        JsonElement tabs = backend.data().remove("tabLayout");
        // The first sign-in runs with no tab layout in the stub; it is put back before the second
        // opening.
        MainLayoutActivity first = AppDriver.signInToHome();
        backend.data().add("tabLayout", tabs);
        first.finish();

        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(2000);
        // The second opening of home requests the tab layout again and shows the Live TV tab.
        assertTrue("the home screen shows no tabs", AppDriver.shows(main.getWindow().getDecorView(), "Live TV"));
    }
}
