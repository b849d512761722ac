package com.garrilin.streannott.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "close floating player" broadcast and hands it to the callback given by whoever
 * registered it. It is registered at run time only, with the close_float_action filter.
 */
public class CloseFloatReceiver extends BroadcastReceiver {

    public interface CloseFloatCallback {
        void onReceive(Context context, Intent intent);
    }

    private final CloseFloatCallback callback;

    public CloseFloatReceiver(CloseFloatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onReceive(context, intent);
    }
}
