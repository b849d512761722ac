/*
 * A WebView that resolves HTTP redirects on a background AsyncTask before loading a URL. It then
 * either opens market-scheme URLs through an ACTION_VIEW intent or loads the resolved URL with the
 * stored headers. Both loadUrl overloads go through resolveUrl, whose task hands its result to a
 * LoadUrlCallback on the main thread, and loadFinalUrl calls the WebView's own loadUrl so the
 * override is not entered again. A ProgressDialog built in init is shown during resolution and
 * page loading, and it is hidden at 100% progress, on error or when the page finishes. Loading the
 * same URL as the previous call recreates the host Activity instead, so the context must be an
 * Activity.
 */
package com.garrilin.streannott.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrilin.streannott.R;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WebViewRedirectResolver extends WebView {
    /**
     * Last URL passed to loadUrl; set before resolution starts, so a repeat request for it
     * recreates the activity even if the earlier load never finished.
     */
    private String oldUrl;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Set only by the two-argument loadUrl and never cleared, so later one-argument loads reuse
     * the last headers given.
     */
    private Map<String, String> headers = null;
    private WebViewRedirectResolver.ProgressCallback mCallback;
    /**
     * Holds only the most recent task, and detaching cancels only that one.
     */
    private ResolveUrlAsync resolveUrlAsync;
    private boolean showProgress = true;

    public WebViewRedirectResolver(Context context) {
        super(context);
        init(context);
    }

    public WebViewRedirectResolver(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewRedirectResolver(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * With setInstanceFollowRedirects, HttpURLConnection follows same-protocol redirects itself,
     * and a 200 response then reports the final address through getURL. A 301 or 307, such as a
     * protocol change the connection does not follow, is resolved again from its Location header.
     * Any other status, or an exception, returns the input unchanged. A missing Location header
     * makes the recursive new URL(null) throw, so null comes back and the callback loads nothing.
     */
    private static String resolveURL(String urlStr) {
        URL url;
        String newUrl = urlStr;
        HttpURLConnection client = null;

        try {
            url = new URL(newUrl);
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("GET");
            client.setInstanceFollowRedirects(true);

            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                newUrl = client.getURL().toString();
                Logger.log("webview resolveURL: " + newUrl);
            } else if (client.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || client.getResponseCode() == 307) {
                newUrl = resolveURL(client.getHeaderField("location"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
        return newUrl;
    }

    @Override
    public void loadUrl(String url) {
        if (url.equals(oldUrl)) {
            ((Activity) context).recreate();
            return;
        }
        oldUrl = url;

        resolveUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Headers are stored before the repeat check, so they apply to the next load even when
        // this call only recreates the activity.
        headers = additionalHttpHeaders;

        if (url.equals(oldUrl)) {
            ((Activity) context).recreate();
            return;
        }
        oldUrl = url;

        resolveUrl(url);
    }

    private void resolveUrl(String url) {
        // The callback runs from onPostExecute on the main thread, so it can touch the dialog and
        // start activities.
        resolveUrlAsync = new ResolveUrlAsync(new LoadUrlCallback() {
            @Override
            public void loadUrl(String url) {
                try {
                    if (progressDialog != null && showProgress) {
                        progressDialog.show();
                        progressDialog.setMessage(context.getString(R.string.loading));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result hides the dialog just shown and leaves the current page as it is.
                if (url == null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    return;
                }

                // market URLs go to whichever app handles ACTION_VIEW for them, and an Activity
                // context is finished afterwards.
                if ("market".equals(Uri.parse(url).getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    return;
                }

                loadFinalUrl(url);
            }
        });
        // Runs resolveURL off the main thread, where Android would reject the network call with
        // NetworkOnMainThreadException.
        resolveUrlAsync.execute(url);
    }

    public void showProgress(boolean visible) {
        this.showProgress = visible;
    }

    public void setProgressCallback(WebViewRedirectResolver.ProgressCallback callback) {
        this.mCallback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setCancelable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            // setMixedContentMode exists only from API 21, so on older releases getMethod throws
            // and the catch leaves the settings untouched.
            try {
                Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (m != null) {
                    m.invoke(getSettings(), 2);  // 2 = MIXED_CONTENT_COMPATIBILITY_MODE
                }
            } catch (Exception e) {
                // Older Versions not supporting
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(false);
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String message = cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId();
                Logger.log(message);
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is shown on the first progress update when showProgress is true, its
                // message becomes the loading string followed by the percentage (e.g. 40%), and it
                // is hidden at 100.
                if (!progressDialog.isShowing() && showProgress) {
                    progressDialog.show();
                }
                // The callback receives every progress value, whatever showProgress is set to.
                if (mCallback != null) {
                    mCallback.onProgressChanged(newProgress);
                }
                progressDialog.setMessage(context.getString(R.string.loading) + " " + newProgress + "%");

                if (newProgress == 100 && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        });
        getSettings().setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sends in-page navigation back through this class's loadUrl so each link is
                // redirect-resolved too; returning true stops the WebView from loading it
                // directly.
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Log.e("webview", description);
            }

            public void onPageFinished(WebView view, final String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        });
    }

    private void loadFinalUrl(String url) {
        // super.loadUrl skips the override, which would otherwise see oldUrl equal to url when
        // resolution left it unchanged and recreate the activity.
        super.loadUrl(url, headers);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // cancel(true) keeps onPostExecute from running, so a resolution that finishes after
        // detachment does not touch this view.
        if (resolveUrlAsync != null) {
            try {
                resolveUrlAsync.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ProgressCallback {
        void onProgressChanged(int newProgress);
    }

    public interface LoadUrlCallback {
        void loadUrl(String url);
    }

    private static class ResolveUrlAsync extends AsyncTask<String, Void, String> {
        private final WebViewRedirectResolver.LoadUrlCallback callback;

        ResolveUrlAsync(WebViewRedirectResolver.LoadUrlCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Resolves only the first argument; resolveUrl always executes the task with exactly
            // one URL.
            return resolveURL(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callback.loadUrl(s);
        }
    }
}
