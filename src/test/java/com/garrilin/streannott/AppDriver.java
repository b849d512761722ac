package com.garrilin.streannott;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.zalvomex.insidechat.aws.AWSController;
import com.zalvomex.insidechat.util.UrlBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backendstub.BackendStub;

/** Drives the app under Robolectric the way the system would: the backend stand-in, started activities. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the backend stand-in on a loopback port and points the app's URL settings at it. */
    public static BackendStub startBackend() throws ReflectiveOperationException, java.io.IOException {
        // a fresh app process: the app's one ExoPlayer sits in a static field, which would outlive each
        // test's Android environment and clock, with the player views of earlier tests listening on it
        for (String name : new String[]{"mInstance", "mPlayer"}) {
            java.lang.reflect.Field field = ExoPlayerSingleton.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        BackendStub stub = new BackendStub(BackendStub.defaultData());
        String root = stub.start(0);
        AppController.setLoadbalancerUrl(root + "loadbalancer/");
        AppController.setServerBaseUrl(root + "web/");
        AppController.setYoutubeApiUrl(root + "youtube/v3/");
        AppController.setInsideGameApiUrl(root + "game/api/");
        AppController.setTwitterApiUrl(root + "twitter/");
        UrlBuilder.setIcBaseUrl(root + "chat/");
        AWSController.setEndpoint(root + "sns/");
        AppController.resetApiInterface();
        return stub;
    }

    /** Runs the main looper, with real time passing for the app's network threads, until the app starts an activity. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            passTime();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper for a while in real time, so that answers from the network arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            passTime();
        }
    }

    /** Splash, then the login screen with these credentials, as a user signs in; the intent of the screen it starts (home). */
    public static Intent signInAtLogin(String username, String password) {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        LoginActivity login = launch(nextStartedActivity(10000));
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        return nextStartedActivity(15000);
    }

    /** Signs in as demouser on the login screen and opens the home screen it starts, once its first answers are in. */
    public static MainLayoutActivity signInToHome() {
        Intent home = signInAtLogin("demouser", "demo1234");
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
        MainLayoutActivity main = launch(home);
        settle(3000);
        return main;
    }

    /** Signs in through the app's own OAuth client and stores the token, as the login screen does. */
    public static Token signIn(String username, String password) {
        final Token[] result = new Token[1];
        new Login(new Login.TokenListener() {
            @Override
            public void tokenResponse(Token token) {
                result[0] = token;
            }

            @Override
            public void tokenError() {
                throw new AssertionError("sign-in refused for " + username);
            }
        }).execute(username, password);
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            passTime();
        }
        SharedPreferencesHelper.putUsername(username);
        SharedPreferencesHelper.putToken(result[0]);
        return result[0];
    }

    /** Fetches the signed-in user through the app's own call and waits until it is stored, as the login does. */
    public static void loadUser() {
        RetrofitTasks.getUser(RuntimeEnvironment.getApplication(), true, null, null);
        long end = System.currentTimeMillis() + 10000;
        while (SharedPreferencesHelper.getUser() == null && System.currentTimeMillis() < end) {
            passTime();
        }
    }

    /** Moves the stand-in's clock and the main looper's on together, then lets network answers arrive. */
    public static void advanceClocks(BackendStub stub, long millis) {
        stub.advanceClock(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle(500);
    }

    /** Whether a visible text view under root shows this text. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The first visible text view under root that shows this text; null when none does. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first view under root that shows this text; false when none does. */
    public static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets 10 ms pass on both clocks: the app's threads run in real time, the main looper (frames, delays) in Robolectric's. */
    private static void passTime() {
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
