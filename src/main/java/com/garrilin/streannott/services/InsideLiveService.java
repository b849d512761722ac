/*
 * Holds the state of one in-app live notification and passes it to clients bound through
 * LocalBinder. Broadcasts with the action "insideLiveBroadcastReceiver" either stop the current
 * notification or record a new id, message and URL. A new notification triggers a server lookup of
 * the follow status, and a successful reply pushes showNotificationView to every registered
 * callback. Clients register with addCallback, can replay the current state with needToShowView,
 * clear it with viewRemoved or hideView, and keep the follow flag current with setFollowedStatus.
 * The fields and the callback list are shared by the receiver, the network callback and these
 * public methods.
 */
package com.garrilin.streannott.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsideLiveService extends Service {

    private static final String TAG = InsideLiveService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();

    /**
     * True from the moment a new notification arrives until it is stopped, hidden or reported
     * removed; needToShowView uses it to choose between show and hide.
     */
    private boolean showView;

    private InsideLiveFromFCMBroadcastReceiver insideLiveFromFCMBroadcastReceiver;
    private String mInsideLiveId;
    private String mUrl;
    private String mTitle;
    private boolean mIsFollowed;

    /**
     * Every entry is notified on each show or hide, so a client must call removeCallback when it
     * goes away.
     */
    private List<InsideLiveServiceCallback> callbacks = new LinkedList<>();

    public class InsideLiveFromFCMBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The stop extra is checked first, so an intent that carries both extras is handled
            // only as a stop request.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("broadcastInsideLiveStop")) {
                // The view is hidden only if the flag is true, a notification is marked shown and
                // the id matches the current one; a stop for any other id is ignored.
                if (intent.getBooleanExtra("broadcastInsideLiveStop", false) &&
                        showView &&
                        mInsideLiveId.equals(intent.getStringExtra("insideLiveId")))
                    hideView();
            } else if (intent != null && intent.getExtras() != null && intent.hasExtra("insideLiveId")) {
                Logger.log("InsideAdFromFCMBroadcastReceiver onReceive " + intent.getStringExtra("insideLiveId"));
                // A new notification replaces the previous id, message and URL, and the follow
                // flag goes back to false until the server answers.
                mInsideLiveId = intent.getStringExtra("insideLiveId");
                mTitle = intent.getStringExtra("insideLiveMessage");
                mUrl = intent.getStringExtra("broadcastInsideLiveUrl");
                mIsFollowed = false;
                // With no id, no request is made and no callback fires now, but showView still
                // becomes true, so a later needToShowView will show the notification.
                if (mInsideLiveId != null)
                    checkFollowStatus();

                showView = true;
            }
        }
    }

    public class LocalBinder extends Binder {
        public InsideLiveService getService() {
            return InsideLiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        insideLiveFromFCMBroadcastReceiver = new InsideLiveFromFCMBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(this, insideLiveFromFCMBroadcastReceiver,
                new IntentFilter("insideLiveBroadcastReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and only printed.
        try {
            unregisterReceiver(insideLiveFromFCMBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCallback(InsideLiveServiceCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(InsideLiveServiceCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Clears the flag without notifying callbacks, unlike hideView; it is meant for a client whose
     * view has already gone.
     */
    public void viewRemoved() {
        this.showView = false;
    }

    /**
     * Lets a newly attached client catch up: it repeats the last notification if one is pending,
     * and otherwise tells every callback to hide.
     */
    public void needToShowView() {
        if (showView) {
            for (InsideLiveServiceCallback callback : callbacks)
                callback.showNotificationView(mTitle, mInsideLiveId, mUrl, mIsFollowed);
        } else {
            for (InsideLiveServiceCallback callback : callbacks)
                callback.hideView();
        }
    }

    public void hideView() {
        showView = false;
        for (InsideLiveServiceCallback callback : callbacks)
            callback.hideView();
    }

    /**
     * Only a successful response with a body reaches the callbacks. A missing or unreadable
     * "isFollowing" leaves the flag false, and a network failure is only logged, so nothing is
     * shown.
     */
    private void checkFollowStatus() {

        Log.d(TAG, "checkFollowStatus: ");

        AppController.getInstance().getApiInterface().followStatus(
                SharedPreferencesHelper.getFullAccessToken(),
                mInsideLiveId)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            mIsFollowed = false;
                            try {
                                JsonObject jsonObject = response.body();

                                if (jsonObject.has("isFollowing")) {
                                    mIsFollowed = jsonObject.get("isFollowing").getAsBoolean();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            for (InsideLiveServiceCallback callback : callbacks)
                                callback.showNotificationView(mTitle, mInsideLiveId, mUrl, mIsFollowed);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                    }
                });
    }

    /**
     * Applies the change only when the id matches the current notification, so a status for
     * another user does not change the flag.
     */
    public void setFollowedStatus(boolean isFollowed, String userId) {
        if (mInsideLiveId.equals(userId)) {
            mIsFollowed = isFollowed;
        }
    }

    public interface InsideLiveServiceCallback {
        void showNotificationView(String message, String InsideLiveId, String url, boolean isFollowed);

        void hideView();
    }

}
