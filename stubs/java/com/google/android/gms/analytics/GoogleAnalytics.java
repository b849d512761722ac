// Stand-in for Google Analytics for Android (play-services-analytics, not served by the registry): only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Hands out trackers that keep their fields in memory and log their hits. Nothing is dispatched.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d(TAG, "setLocalDispatchPeriod " + dispatchPeriodInSeconds + " s (nothing is dispatched)");
    }

    /**
     * The configuration resource (tracking id and so on) is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
