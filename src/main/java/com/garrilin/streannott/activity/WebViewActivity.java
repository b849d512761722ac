/*
 * Hosts a WebViewRedirectResolver that shows either a given URL or the buy page from UrlHandler,
 * which is loaded with request headers built from checkout extras. createCheckoutIntent fills
 * those extras, init copies them into fields, and getHeaders reads the fields. The page reports
 * the payment result through the "Android" JavaScript bridge. On success the activity shows a
 * dialog, sends an analytics event and asks RetrofitTasks to reload the user's data, saving the
 * context in paramsContext. A receiver registered in onCreate and removed in onDestroy repeats
 * those requests with paramsContext when a token-refresh broadcast names them.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;
import com.garrilin.streannott.util.WebViewRedirectResolver;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private String url;
    private WebViewRedirectResolver webview;
    private RelativeLayout webview_title_wrapper;
    /**
     * Checkout values read from the intent in init and sent as headers with the buy page request.
     */
    private String dataType;
    private String dataId;
    private String name;
    private String amount;
    private String currency;
    private String token;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Context saved by the bridge on a successful payment, which the token-refresh receiver reuses
     * for its repeat requests. It stays null until a payment succeeds.
     */
    private Context paramsContext;

    /**
     * A page opened this way is loaded without headers and with the title bar hidden.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intentWebURL", url);
        return intent;
    }

    /**
     * The web checkout of an item: its name, its price converted to the currency, its id and type,
     * the currency and the access token.
     */
    public static Intent createCheckoutIntent(Context context, String name, long price, String dataId, String dataType, String currency) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("name", name);
        // The price is converted with Helper.convertPrice and stored as text, and getHeaders later
        // sends it as the amount header.
        intent.putExtra("amount", String.valueOf(Helper.convertPrice(currency, price)));
        intent.putExtra("dataId", dataId);
        intent.putExtra("datatype", dataType);
        intent.putExtra("currency", currency);
        // The access token is captured when the intent is built, not when the page loads.
        intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        init();

        url = getIntent().getStringExtra("intentWebURL");

        // A missing or empty URL falls back to the buy page with checkout headers.
        if (url != null && !url.equals("")) {
            webview.loadUrl(url);
            webview_title_wrapper.setVisibility(View.GONE);
        } else {
            // url keeps the fallback so that the log and the analytics event below record the page
            // that was loaded.
            url = UrlHandler.getBuyWebUrl();
            webview.loadUrl(UrlHandler.getBuyWebUrl(), getHeaders());
        }

        Logger.log("webViewActivity " + url);
        new FirebaseAnalyticsBundleBuilder().appendScreen("Web", url).buildAndSend("OpenScreen");

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Stays registered for the rest of the activity's life, until onDestroy.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        webview_title_wrapper = (RelativeLayout) findViewById(R.id.webview_title_wrapper);
        webview = (WebViewRedirectResolver) findViewById(R.id.webview);

        // Exposes WebAppInterface's @JavascriptInterface methods to page scripts as the global
        // object Android.
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");

        Intent intent = getIntent();
        // Any absent extra stays null and reaches getHeaders as null.
        if (intent != null) {
            dataType = intent.getStringExtra("datatype");
            dataId = intent.getStringExtra("dataId");
            name = intent.getStringExtra("name");
            amount = intent.getStringExtra("amount");
            token = intent.getStringExtra("token");
            currency = intent.getStringExtra("currency");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped so that a failure to unregister is only logged and super.onDestroy still
            // runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            Logger.logError("WebView activity onDestroy", e);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The set-top-box power key calls showOrHideMainMenu and still passes the event on to
            // super.onKeyDown.
            case KeyEvent.KEYCODE_STB_POWER:
                showOrHideMainMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back first steps through the page history and leaves the activity only from the
                // first page. The event is consumed either way.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    onBackPressed();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class WebAppInterface {
        /**
         * Context for the dialog and the requests; init passes this activity.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        // The page calls the bridge on the WebView's own thread; the dialogs and requests run on the UI thread.
        @JavascriptInterface
        public void successfullyPaid() {
            runOnUiThread(this::paid);
        }

        @JavascriptInterface
        public void paymentError() {
            runOnUiThread(this::notPaid);
        }

        /**
         * Shows a confirmation dialog whose OK button opens MainLayoutActivity. The listener is
         * set on the positive button after showAlert returns, replacing whatever that helper
         * attached.
         */
        private void paid() {
            final AlertDialog dialog = Helper.showAlert(mContext
                    , getString(R.string.successfully_paid_title)
                    , getString(R.string.successfully_paid_text) + getString(R.string.app_name) + "."
                    , getString(R.string.ok));

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebViewActivity.this.startActivity(new Intent(WebViewActivity.this, MainLayoutActivity.class));
                        }
                    });
                }
            });

            // "package_plan" marks a service purchase, and any other dataType, including null, is
            // treated as a movie purchase. A service purchase reloads only the user's services,
            // while a movie purchase also reloads the user.
            if ("package_plan".equals(dataType)) {
                // Saved before the requests start, so the receiver has a context if a
                // token-refresh broadcast arrives for them.
                paramsContext = mContext;
                RetrofitTasks.getOnlyUserServices(mContext);
                new FirebaseAnalyticsBundleBuilder().appendServiceId(dataId)
                        .appendServiceName(name)
                        .buildAndSend("BuyServiceSuccess");
            } else {
                paramsContext = mContext;
                RetrofitTasks.getOnlyUser(mContext, true);
                RetrofitTasks.getOnlyUserServices(mContext);
                new FirebaseAnalyticsBundleBuilder().appendVodId(dataId)
                        .appendVodName(name)
                        .buildAndSend("BuyMovieSuccess");
            }
        }

        /**
         * Only sends the failure event; no dialog is shown and the page stays as it is.
         */
        private void notPaid() {
            if ("package_plan".equals(dataType)) {
                new FirebaseAnalyticsBundleBuilder().appendServiceId(dataId)
                        .appendServiceName(name)
                        .buildAndSend("BuyServiceError");
            } else {
                new FirebaseAnalyticsBundleBuilder().appendVodId(dataId)
                        .appendVodName(name)
                        .buildAndSend("BuyMovieError");
            }
        }
    }

    /**
     * Builds the buy page headers from the checkout fields, which are put even when null, since
     * HashMap accepts null values. Because amount goes through String.valueOf, a missing amount is
     * sent as the text "null".
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        BasicResellerDTO resellerDTO = SharedPreferencesHelper.getResellerBasic();

        String logo = null;
        // The logo comes from the basic reseller record first, then the full one, and the header
        // is left out when neither has a logo.
        if (resellerDTO != null && resellerDTO.getLogo() != null) {
            logo = resellerDTO.getLogo();
        }
        if (logo == null) {
            ResellerDTO resellerDTO2 = SharedPreferencesHelper.getFullReseller();
            if (resellerDTO2 != null && resellerDTO2.getLogo() != null) {
                logo = resellerDTO2.getLogo();
            }
        }

        headerMap.put("dataId", dataId);
        headerMap.put("datatype", dataType);
        headerMap.put("name", name);
        headerMap.put("amount", String.valueOf(amount));
        headerMap.put("token", token);
        headerMap.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
        headerMap.put("currency", currency);
        if (logo != null) {
            Logger.log("resellerDTO.getImage()" + logo);
            headerMap.put("logo", logo);
        }
        return headerMap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's page processing together with the activity; onResume resumes it.
        webview.onPause();
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            // Only the names getUserServices and getUser start a request, each with the
            // paramsContext saved on the last successful payment. Any other name is ignored.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String broadcastType = intent.getStringExtra("tokenBroadcastInfo");
                if (broadcastType.equals("getUserServices")) {
                    RetrofitTasks.getOnlyUserServices(paramsContext);
                } else if (broadcastType.equals("getUser")) {
                    RetrofitTasks.getOnlyUser(paramsContext, true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }
}
