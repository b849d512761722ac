/*
 * Runs in the background to notice when the user removes the app's task. Its onTaskRemoved sends a
 * stream-end request through RetrofitTasks and then stops the service. Binding is not supported,
 * because onBind returns null.
 */
package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.util.Logger;

public class KillingAppDetectorService extends Service {

    public KillingAppDetectorService() {
        Logger.log("KillingAppDetectorService cons");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("KillingAppDetectorService onBind");
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log("KillingAppDetectorService  onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        RetrofitTasks.sendStreamEndRequest();
        stopSelf();
    }


}
