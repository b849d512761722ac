/*
 * Shows a username and password login screen and hands valid, online submissions to Login, which
 * answers through tokenResponse or tokenError. On success the entered credentials and token are
 * stored and RetrofitTasks loads the user, services and reseller while the shared progress dialog
 * pd stays up. On creation it also requests a "login" ad campaign, and onAdReceivedInterface loads
 * the returned ad into a WebView whose page reports back through the WebAppInterface bridge for
 * impressions and analytics. A broadcast receiver, registered in onResume and unregistered in
 * onPause, refetches user data on request. Registration and back navigation depend on the stored
 * reseller's restrictions for the device kind.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.analytics.GoogleAnalyticsSingleton;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LoginActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, Login.TokenListener, OnAdReceivedInterface {
    private EditText login_username, login_password;
    /**
     * Static, so it always refers to the button of the most recently initialised instance of this
     * screen.
     */
    public static Button login_login_btn;
    private Button login_register_btn;
    private TextView login_forgot_password;
    /**
     * Static dialog created by showLoginProgress, passed to the post-login RetrofitTasks call, and
     * dismissed by tokenError, enableAllButtons, onPause and onDestroy.
     */
    public static ProgressDialog pd;
    private String userAgent;
    /**
     * The ad last accepted by onAdReceivedInterface; the bridge methods in WebAppInterface read
     * its id, name and type for impressions and analytics.
     */
    private InsideAds activeInsideAd;
    /**
     * Created in onCreate but only registered in onResume, so broadcasts are received only while
     * the screen is resumed.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private WebView part_ads_webview;
    private Target actionBarIconTarget;
    private CountDownTimer interstitalTimer;
    private Handler vastAdMediaControlerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before super.onCreate and setContentView, so the layout
        // inflated below uses it.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new FirebaseAnalyticsBundleBuilder().appendScreen("Login").buildAndSend("OpenScreen");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
        // init may start the splash screen and finish this activity when no reseller is stored;
        // onCreate still continues after it returns.
        init();
        // Prefills the fields only for a stored username that is not purely numeric, so "user1" is
        // filled in while "12345" leaves both fields empty.
        if (login_username != null && login_password != null && isRealUser(SharedPreferencesHelper.getUsername())) {
            login_username.setText(SharedPreferencesHelper.getUsername());
            login_password.setText(SharedPreferencesHelper.getPassword());
        }
        // This activity is passed as the callback, so a campaign found for the "login" placement
        // arrives in onAdReceivedInterface.
        RetrofitTasks.getActiveCampaign(this, null, null, "login", SharedPreferencesHelper.getUserId(), this, -1, -1L);
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
    }

    /**
     * The pattern accepts an optional minus sign followed by digits only: "42" and "-7" count as
     * not real, "a1" counts as real, and an empty string does not match, so it counts as real too.
     */
    private boolean isRealUser(String username) {
        // Purely numeric usernames are not treated as real users
        return !username.matches("-?\\d+");
    }

    @Override
    protected void onResume() {
        // Marks the app as resumed; onAdReceivedInterface drops ads while
        // AppController.isActivityVisible() is false.
        AppController.activityResumed();
        // Registered on each resume, as onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter("tokenBroadcastReceiverIntent");
        registerReceiver(tokenRefreshBroadcastReceiver, intentFilter);
        if (part_ads_webview != null) {
            part_ads_webview.onResume();
        }
        if (SharedPreferencesHelper.getApplicationLayout() != null) {
            // Portrait is forced only when the layout flag is explicitly false; a null flag leaves
            // orientation free, and nothing on this screen unlocks it again.
            if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones() != null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones() && SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets() != null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets() && SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onResume();
    }

    @SuppressLint("AddJavascriptInterface")
    private void init() {
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_login_btn = (Button) findViewById(R.id.login_login_btn);
        login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
        part_ads_webview = (WebView) findViewById(R.id.part_ads_webview);
        // The ad WebView is prepared with a factor of 1 in portrait and 0.5 otherwise.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            part_ads_webview = Helper.prepareWebView(part_ads_webview, this, 1);
        } else {
            part_ads_webview = Helper.prepareWebView(part_ads_webview, this, 0.5f);
        }
        // Exposes WebAppInterface to the page's JavaScript under the name "Android", which is how
        // the ad page calls startAd, adError, stopAd, sound and learnMore.
        part_ads_webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        BasicResellerDTO reseller = SharedPreferencesHelper.getResellerBasic();
        // Without a stored reseller the screen cannot decide on registration, so it goes back to
        // the splash screen before any listeners are attached.
        if (reseller == null) {
            Intent intent = new Intent(this, SplashscreenActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        login_register_btn = (Button) findViewById(R.id.login_register_btn);
        TextView registerText = (TextView) findViewById(R.id.login_register_text);
        Device device = SharedPreferencesHelper.getDevice();
        // Because && binds tighter than ||, registration is hidden for a non-stb device when the
        // app restriction is set, or for an stb when the STB restriction is set; an stb with only
        // the app restriction still sees it.
        if (reseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb") || reseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb")) {
            login_register_btn.setVisibility(View.GONE);
            registerText.setVisibility(View.GONE);
        } else {
            login_register_btn.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.VISIBLE);
        }
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the action bits are compared, so flags combined into actionId do not stop a
                // match; both Done and Next submit the form, and returning true consumes every
                // action, including ones that do nothing.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        loginUser(null);
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        loginUser(null);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        login_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Replaces the static pd without dismissing any earlier dialog; it cannot be cancelled by the
     * user and is closed only by the callers that dismiss pd.
     */
    private void showLoginProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * The View parameter is unused, which lets the keyboard action call this with null.
     */
    public void loginUser(View view) {
        if (login_username != null && login_password != null) {
            // Validate username
            if (login_username.getText().toString().trim().length() == 0) {
                login_username.setError(getString(R.string.invalid_value));
            } else if (login_password.getText().toString().trim().length() == 0) {// Validate password
                login_password.setError(getString(R.string.invalid_value));
            } else {
                loginWithUsernameAndPassword(login_username.getText().toString(), login_password.getText().toString());
            }
        }
    }

    private void loginWithUsernameAndPassword(String username, String password) {
        // When offline only the network dialog is shown; the button stays enabled and no dialog
        // appears.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            // This activity is the TokenListener, so the result comes back through tokenResponse
            // or tokenError; the button stays disabled until enableAllButtons runs.
            new Login(this).execute(username, password);
            SharedPreferencesHelper.putLoggedWithSkip(false);
            disableAllButtons();
            showLoginProgress();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A stored user selects the logged-in menu variant.
        if (SharedPreferencesHelper.getUser() != null) {
            getMenuInflater().inflate(R.menu.menu_login_logged, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_login, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Items are matched by their title text against localized strings, so a menu title
            // must equal the string exactly to be handled.
            if (item.getTitle().equals(getString(R.string.menu_about))) {
                // About only shows a toast and then falls through to the superclass handling.
                Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();
            } else if (item.getTitle().equals(getString(R.string.shop))) {
                startActivity(new Intent(this, ShopActivity.class));
                return true;
            } else if (item.getTitle().equals(getString(R.string.menu_language))) {
                startActivity(new Intent(this, LanguageActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            // Any exception while handling an item closes the screen and reports the item as
            // handled.
            e.printStackTrace();
            finish();
        }
        return true;
    }

    @Override
    public void tokenResponse(Token token) {
        // The fields are read again at response time, not taken from the values that were passed
        // to Login.
        SharedPreferencesHelper.putUsername(login_username.getText().toString());
        SharedPreferencesHelper.putPassword(login_password.getText().toString());
        SharedPreferencesHelper.putToken(token);
        // An event's link handed on by the splash opens that event once the user is loaded.
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, Helper.eventReferral(this, getIntent().getData()));
    }

    @Override
    public void tokenError() {
        // Closes the progress, re-enables the login button and tells the user the credentials were
        // rejected.
        if (pd != null) {
            pd.dismiss();
        }
        enableAllButtons();
        Helper.showAlert(this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
        Logger.log("tokenError");
    }

    /**
     * Only the login button is toggled; the register button and the input fields stay active.
     */
    private void disableAllButtons() {
        login_login_btn.setEnabled(false);
    }

    /**
     * Also closes the progress dialog, so every path that re-enables the button ends the progress
     * display.
     */
    private void enableAllButtons() {
        login_login_btn.setEnabled(true);
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();
        if (part_ads_webview != null) {
            part_ads_webview.onPause();
        }
        Logger.log("LOGIN ON PAUSE");
        // Leaving the screen closes the progress dialog and re-enables the button.
        if (pd != null) {
            pd.dismiss();
        }
        enableAllButtons();
        try {
            if (vastAdMediaControlerHandler != null) {
                vastAdMediaControlerHandler.removeCallbacksAndMessages(null);
            }
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which this catch absorbs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            // Silence is gold ...
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            if (vastAdMediaControlerHandler != null) {
                vastAdMediaControlerHandler.removeCallbacksAndMessages(null);
            }
            // onPause has normally unregistered the receiver already, so this call usually throws
            // into the catch below.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
            if (interstitalTimer != null) {
                interstitalTimer.cancel();
            }
        } catch (Exception e) {
            // Silence is gold ...
        }
        Logger.log("LOGIN ON DESTROY");
        if (pd != null) {
            pd.dismiss();
        }
        enableAllButtons();
        // The shared player is stopped on leaving this screen unless floating playback is active.
        if (!AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer(getApplicationContext()).stop(true);
        }
        super.onDestroy();
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            Logger.log("JavascriptInterface startAd " + part_ads_webview);
            if (part_ads_webview != null) {
                RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        part_ads_webview.setVisibility(View.VISIBLE);
                    }
                });
                FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Success").appendContentID(activeInsideAd.getId()).appendContentName(activeInsideAd.getName());
                builder.appendContentType("Inside_ad");
                builder.buildAndSend("PlayInsideAd");
                GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Success", activeInsideAd.getType());
            }
        }

        @JavascriptInterface
        public void adError() {
            if (part_ads_webview != null) {
                part_ads_webview.post(new Runnable() {
                    @Override
                    public void run() {
                        part_ads_webview.stopLoading();
                        part_ads_webview.setVisibility(View.GONE);
                    }
                });
            }
            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Error").appendContentID(activeInsideAd.getId()).appendContentName(activeInsideAd.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");
            GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Error", activeInsideAd.getType());
        }

        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd");
            if (part_ads_webview != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        part_ads_webview.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void sound(int vol) {
            Logger.log("JavascriptInterface sound " + vol);
        }

        @JavascriptInterface
        public void learnMore(String url) {
            Logger.log("JavascriptInterface learnMore " + url);
            final Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", url);
            LoginActivity.this.startActivity(intent);
            new FirebaseAnalyticsBundleBuilder().appendId(activeInsideAd.getId()).appendType(activeInsideAd.getType()).appendClickActionURL(url).appendScreen("Login").buildAndSend("LearnMore");
            GoogleAnalyticsSingleton.getInstance().sendLearnMoreToAnalytics(activeInsideAd.getId(), "Player", url, activeInsideAd.getType());
        }
    }

    @Override
    public void onAdReceivedInterface(InsideAds insideAd) {
        if (insideAd != null) {
            Logger.log("onAdReceivedInterface " + insideAd.toString());
            if (!AppController.isActivityVisible()) {
                return;
            }
            activeInsideAd = insideAd;
            // Video and self-hosted types, and "local_image" only when its URL contains "http",
            // are loaded as a page from prepareWebViewAdURL; this branch does not make the WebView
            // visible or record an impression, which is left to the page calling startAd.
            if (insideAd.getType().equals("vast") || insideAd.getType().equals("local_video") || insideAd.getType().equals("selfie_ad") || (insideAd.getType().equals("local_image") && insideAd.getUrl().contains("http"))) {
                if (part_ads_webview != null) {
                    String postURL = Helper.prepareWebViewAdURL(this, activeInsideAd);
                    part_ads_webview.loadUrl(postURL);
                    FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Request").appendContentID(activeInsideAd.getId()).appendContentName(activeInsideAd.getName());
                    builder.appendContentType("Inside_ad");
                    builder.buildAndSend("PlayInsideAd");
                    GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Request", activeInsideAd.getType());
                }
            } else if (insideAd.getType().equals("affiliate_banners")) {
                if (part_ads_webview != null) {
                    part_ads_webview.setVisibility(View.VISIBLE);
                    Helper.setupAmazonWebView(this, part_ads_webview);
                    part_ads_webview.loadUrl(insideAd.getUrl());
                    RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
                    FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Request").appendContentID(activeInsideAd.getId()).appendContentName(activeInsideAd.getName());
                    builder.appendContentType("Inside_ad");
                    builder.buildAndSend("PlayInsideAd");
                    GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Request", activeInsideAd.getType());
                }
            }
        }
    }

    /**
     * The View parameter is unused; this only opens the registration screen.
     */
    public void goToRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Dispatches on the "tokenBroadcastInfo" extra to one of four refetch calls; any other value,
     * or a missing extra, does nothing.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                if (tokenBroadcastInfo.equals("getUserServices")) {
                    RetrofitTasks.getOnlyUserServices(context);
                } else if (tokenBroadcastInfo.equals("getUser")) {
                    RetrofitTasks.getOnlyUser(context, true);
                } else if (tokenBroadcastInfo.equals("getResellerFull")) {
                    RetrofitTasks.getOnlyReseller(context);
                } else if (tokenBroadcastInfo.equals("getApplicationLayout")) {
                    RetrofitTasks.getOnlyApplicationLayout(context);
                }
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as missing or
     * outdated services, counts as unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        BasicResellerDTO reseller = SharedPreferencesHelper.getResellerBasic();
        Device device = SharedPreferencesHelper.getDevice();
        // This is the negation of the condition that hides registration in init, plus a Play
        // services check: back leads to LoginConnectActivity only when registration is allowed for
        // the device kind. Otherwise back does nothing at all, since super.onBackPressed is never
        // called; for example an stb with the STB restriction set stays on this screen.
        if ((!reseller.isRestrictUserRegistrationFromApp() || device.getKind().equals("stb")) && (!reseller.isRestrictUserRegistrationFromAppSTB() || !device.getKind().equals("stb")) && isGooglePlayServicesAvailable()) {
            Intent intent = new Intent(this, LoginConnectActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
