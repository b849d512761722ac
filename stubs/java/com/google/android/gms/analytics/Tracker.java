// Stand-in for Google Analytics for Android (play-services-analytics, not served by the registry): only the members this app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fields set on it, under the Measurement Protocol parameter names, and adds them to
 * every hit it sends. Sending only logs the hit.
 */
public class Tracker {
    private static final String TAG = "GATracker";

    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
    }

    private void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setTitle(String title) {
        set("&dt", title);
    }

    public void setPage(String page) {
        set("&dp", page);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setAppInstallerId(String appInstallerId) {
        set("&aiid", appInstallerId);
    }

    public void setScreenColors(String screenColors) {
        set("&sd", screenColors);
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(TAG, "enableAdvertisingIdCollection " + enabled + " (no id is collected)");
    }

    /**
     * The hit's own parameters win over the tracker's fields.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d(TAG, "send " + hit);
    }
}
