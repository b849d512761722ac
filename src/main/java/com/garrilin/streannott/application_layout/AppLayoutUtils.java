/*
 * Static helpers for the app-layout screens: a share action for a cached VOD item, a
 * millisecond-to-clock formatter, compound-drawable tinting, and a temporary button lock.
 */
package com.garrilin.streannott.application_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class AppLayoutUtils {

    public static void share(Context context, FeaturedContentDTO content, final String categoryId) {
        // This suffix is only built when a reseller exists without a custom share message, and it
        // is appended only to the default text.
        String teaxtToReplace = "";
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if (reseller != null && (reseller.getShareMessage() == null || reseller.getShareMessage().equals(""))) {
            if (reseller.getWebURL() != null && !reseller.getWebURL().equals("")) {
                teaxtToReplace = " - " + reseller.getWebURL();
            }
            if (((reseller.getPlayStoreLink() != null && !reseller.getPlayStoreLink().isEmpty()) || (reseller.getAppStoreLink() != null && !reseller.getAppStoreLink().isEmpty()))) {
                teaxtToReplace += "\n\n" + context.getString(R.string.get_app_on) + "\n";

                if (reseller.getPlayStoreLink() != null && !reseller.getPlayStoreLink().isEmpty()) {
                    teaxtToReplace += context.getString(R.string.playstore) + " " + reseller.getPlayStoreLink() + "\n";
                }
                if (reseller.getAppStoreLink() != null && !reseller.getAppStoreLink().isEmpty()) {
                    teaxtToReplace += context.getString(R.string.appstore) + " " + reseller.getAppStoreLink();
                }
            }
        }

        // Without a cached VOD for this id the method returns without sharing or logging anything.
        if (SharedPreferencesHelper.getVodById(content.getId()) == null)
            return;

        VideoOnDemand vod = new VideoOnDemand(SharedPreferencesHelper.getVodById(content.getId()), null);

        String videoOnDemandInfoTitle = "";

        if (vod.getVideoOnDemandInfo() != null) {
            videoOnDemandInfoTitle = vod.getVideoOnDemandInfo().getTitle();
        }

        // Only a null title falls back to the item's name; when there is no info object the title
        // stays as the empty string.
        if (videoOnDemandInfoTitle == null) {
            videoOnDemandInfoTitle = content.getName();
        }

        // Analytics errors are caught, so the share still goes ahead.
        try {
            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
            analyticsBundleBuilder.appendContentType("VOD trailer")
                    .appendContentID(vod.getId())
                    .appendContentName(videoOnDemandInfoTitle)
                    .buildAndSend("ShareContent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The default body is the watch string, the title, the on string, the app name, and then
        // the web-link and store-link suffix.
        String shareTextBody = context.getString(R.string.watch) + " " + videoOnDemandInfoTitle + " " + context.getString(R.string.on) + " " + context.getString(R.string.app_name) + teaxtToReplace;
        // A non-empty reseller message replaces the default body entirely, with [contentName] and
        // [contentId] substituted.
        if (reseller != null && reseller.getShareMessage() != null && !reseller.getShareMessage().isEmpty()) {
            String message = reseller.getShareMessage();
            if (message.contains("[contentName]")) {
                message = message.replace("[contentName]", videoOnDemandInfoTitle);
            }

            if (message.contains("[contentId]")) {
                message = message.replace("[contentId]", vod.getId());
            }
            shareTextBody = message;
        }

        // Both parameters are appended to whichever body was chosen, the default or the custom
        // message.
        shareTextBody += "&isPlayerCategory=true";

        shareTextBody += "&categoryId=" + categoryId;

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, videoOnDemandInfoTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextBody);

        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    @SuppressLint("DefaultLocale")
    public static String convertMillisecondsToHMmSs(long duration) {
        // Example: 3,723,000 ms gives 3 s, 2 min and 1 h, so the result is "01:02:03"; 65,000 ms
        // has no hours and gives "01:05". Hours wrap at 24, so 25 h shows as "01".
        if (duration == 0) {
            return "00:00";
        }
        long seconds, minutes, hours;
        seconds = (duration / 1000) % 60;
        minutes = ((duration / (1000 * 60)) % 60);
        hours = ((duration / (1000 * 60 * 60)) % 24);

        String secondsString = String.valueOf(seconds);
        String minutesString = String.valueOf(minutes);
        String hoursString = String.valueOf(hours) + ":";

        if (secondsString.length() == 1) {
            secondsString = "0" + secondsString;
        }
        if (minutesString.length() == 1) {
            minutesString = "0" + minutesString;
        }

        if (hours > 0) {
            // hoursString still carries its colon, so a length of 2 means a single hour digit,
            // which gets a leading zero.
            if (hoursString.length() == 2) {
                hoursString = "0" + hoursString;
            }
        } else {
            hoursString = "";
        }

        return hoursString + minutesString + ":" + secondsString;
    }

    public static void setTextViewDrawableColor(TextView textView, int color) {
        // Each non-null compound drawable (left, top, right, bottom) is tinted with SRC_IN, which
        // keeps its shape but replaces its color.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }


    /**
     * Disables the button for five seconds.
     *
     * @param button User will click on this button.
     */
    public static void disableButtonCoupleSeconds(View button) {
        button.setEnabled(false);
        // The re-enable is posted to the view's own message queue, so it runs on the UI thread.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 5000);
    }
}
