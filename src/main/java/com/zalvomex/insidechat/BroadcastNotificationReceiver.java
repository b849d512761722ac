/*
 * Forwards each broadcast it receives, minus the Context, to the single callback given at
 * construction; it filters nothing itself, so which intents arrive depends only on how it is
 * registered.
 */
package com.zalvomex.insidechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the received intent on to the callback.
 */
class BroadcastNotificationReceiver extends BroadcastReceiver {

    interface BroadcastNotificationReceiverCallback {
        void onReceive(Intent intent);
    }

    private final BroadcastNotificationReceiverCallback callback;

    BroadcastNotificationReceiver(BroadcastNotificationReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is called on every receive with no null check, so it must be non-null when
        // the receiver is built.
        callback.onReceive(intent);
    }
}
