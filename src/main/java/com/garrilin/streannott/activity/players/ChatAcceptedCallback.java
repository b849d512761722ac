/*
 * Waits 1.5 seconds after a positive acceptance result, then recreates the activity with the chat
 * shown; a plain click only sets keepActivity.
 */
package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.interfaces.IsAcceptedCallback;

class ChatAcceptedCallback implements IsAcceptedCallback {

    final LivePlayerWithAdsActivity activity;

    ChatAcceptedCallback(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.keepActivity = true;
    }

    @Override
    public void isAccepted(boolean isAccepted) {

        if (isAccepted) {
            // The delay is posted on a view, so the recreate runs on the UI thread. A false result
            // does nothing.
            activity.part_controller_chat.postDelayed(() -> {
                activity.keepActivity = true;
                activity.showChat = true;
                activity.recreate();
            }, 1500);
        }

    }

}
