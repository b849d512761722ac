package com.garrilin.streannott.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports each DownloadManager.ACTION_DOWNLOAD_COMPLETE broadcast with the id of the finished
 * download. It is registered at run time only.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    public interface DownloadCallback {
        void onDownloadComplete(long id);
    }

    private final DownloadCallback callback;

    public DownloadCompleteReceiver(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            callback.onDownloadComplete(id);
        }
    }
}
