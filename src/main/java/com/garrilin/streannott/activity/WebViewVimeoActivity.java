/*
 * Plays one Vimeo video full-screen inside a WebView. The locale is applied as the base context is
 * attached and again in onCreate. onCreate then sets up the window, wires the WebView in init(),
 * and only after that reads the video id from the intent. It finally builds a one-iframe HTML page
 * around that id and loads it. Window progress follows the page load through the chrome client.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class WebViewVimeoActivity extends BaseActivity2 implements BackHandledFragment.BackHandlerInterface{

    private WebView webview;
    private BackHandledFragment selectedFragment;
    private String videoId, videoName;
    private RelativeLayout webview_title_wrapper;

    @Override
    protected void attachBaseContext(Context base) {
        // On API levels above N_MR1 the context returned by changeLocale is attached. On older
        // levels that return value is dropped, and the original base is attached after the call.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) {
            super.attachBaseContext(Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage()));
        } else {
            Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage());
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this has to come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Keeps the display awake during playback and dims the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        // init() must run before loadData below, because it assigns the webview field.
        init();

        videoId = getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("intentVideoName");

        // String.valueOf turns a missing extra into the text "null", so no exception is thrown.
        // Uri.encode escapes the id for the URL path, and htmlEncode then escapes it for the
        // single-quoted src attribute.
        String custom_action_bar_design = "<body style='margin:0px'><iframe width='100%' height='100%'  src='https://player.vimeo.com/video/"
            + TextUtils.htmlEncode(Uri.encode(String.valueOf(videoId))) + "' frameborder='0' allowfullscreen></iframe></body>";

        webview.loadData(custom_action_bar_design, "text/html", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        webview = (WebView) findViewById(R.id.webview);
        webview_title_wrapper = (RelativeLayout) findViewById(R.id.webview_title_wrapper);
        // The shared web view layout has a title bar; here it is hidden so the iframe fills the
        // screen.
        webview_title_wrapper.setVisibility(View.GONE);

        // JavaScript is enabled so the scripts of the page loaded in the iframe can run.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                setProgress(progress * 100); // valid range is [0, 10000]. Therefore multiply progress by 100

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }
}
