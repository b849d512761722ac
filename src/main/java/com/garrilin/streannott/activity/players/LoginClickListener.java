/*
 * Forwards a tap to the activity's hidden login view and closes the dialog; if that view is null
 * the tap does nothing and the dialog stays open.
 */
package com.garrilin.streannott.activity.players;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class LoginClickListener implements View.OnClickListener {

    final LivePlayerWithAdsActivity activity;
    final AlertDialog dialog;

    LoginClickListener(LivePlayerWithAdsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.player_twitter_login_invisible != null) {
            // Set before performClick so whatever that click starts synchronously already sees the
            // flag.
            activity.keepActivity = true;
            activity.player_twitter_login_invisible.performClick();
            dialog.dismiss();
        }
    }
}
