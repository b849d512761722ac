/*
 * Writes the app's debug and error messages, with an optional throwable, to Android's log under
 * one shared tag.
 */
package com.garrilin.streannott.util;

import android.util.Log;

/**
 * App-wide logging under one tag.
 */
public class Logger {

    private static final String TAG = "StreanOTT";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // string.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
