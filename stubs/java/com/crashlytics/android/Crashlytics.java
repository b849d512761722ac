// Stand-in for Crashlytics (Fabric SDK, not served by the registry): only the members this app calls.
package com.crashlytics.android;

import android.util.Log;

/**
 * Kit handed to Fabric.with. Nothing is reported anywhere: logged exceptions only go to logcat.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
