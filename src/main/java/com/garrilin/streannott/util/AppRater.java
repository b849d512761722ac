/*
 * Counts launches in a private SharedPreferences file and asks for a Play Store rating once enough
 * launches and enough time since the first launch have both passed. showAppRaterDialog updates the
 * count and checks both limits. showDialog stores the user's answer under the same keys that the
 * check reads. openStorePage opens the store app and falls back to the store web page.
 */
package com.garrilin.streannott.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;

/**
 * Asks the user to rate the app on the Play Store once the app has been opened often enough and
 * installed long enough. Each call counts as one launch.
 */
public class AppRater {

    /**
     * Everything the rater stores lives in this one preferences file; renaming the file or a key
     * makes existing installs start counting from scratch.
     */
    private static final String PREFS_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    /**
     * Both limits must be met: at least 7 launches and at least 3 days since the first recorded
     * launch.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts this launch and shows the dialog once both thresholds are reached. "Rate now" and
     * "No thanks" stop the prompt for good; "Remind me later" restarts both counts.
     */
    public static void showAppRaterDialog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The count includes this launch, so on the seventh call launchCount is 7 and meets
        // LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch was recorded yet, so the first call stamps the current
        // time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // The count is saved before the check, so a launch is counted whether or not the dialog
        // shows.
        editor.apply();

        // 3 days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; 24L makes the product long. Closing
        // the dialog without a button changes nothing, so it shows again on every later launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showDialog(activity, prefs);
        }
    }

    private static void showDialog(final Activity activity, final SharedPreferences prefs) {
        String appName = activity.getString(R.string.app_name);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_app_title, appName))
                .setMessage(activity.getString(R.string.rate_app_message, appName))
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    openStorePage(activity);
                })
                .setNeutralButton(R.string.remind_me_later, (dialog, which) -> prefs.edit()
                        .putLong(KEY_LAUNCH_COUNT, 0)
                        .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                        .apply())
                .setNegativeButton(R.string.no_thanks, (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply())
                .show();
    }

    private static void openStorePage(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // The market: link opens the store app; without an app to handle it,
            // ActivityNotFoundException sends the user to the web URL instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
