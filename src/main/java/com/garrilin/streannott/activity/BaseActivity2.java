/*
 * Plain Activity counterpart of BaseActivity. It uses the same frame with a floating
 * live-notification view, the same InsideLiveService binding between onStart and onStop, the same
 * callback forwarding and the same copying of intent data into launched intents. It has no action
 * bar, menu or deep-link routing. Following a user only updates the service here.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.util.Helper;

public class BaseActivity2 extends Activity implements  InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback{

    private static final String TAG = "BaseActivity2";
    private InsideLiveNotificationView insideLiveNotificationView;
    private InsideLiveService mService;
    /**
     * Becomes true when bindService succeeds or the connection arrives, and gates unbinding in
     * onStop and onDestroy.
     */
    private boolean mBound = false;

    /**
     * Registers this activity with the service once bound and asks whether the view should be
     * shown now.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.addCallback(BaseActivity2.this);
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService.removeCallback(BaseActivity2.this);
            mService = null;
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(R.layout.activity_base2, null);
        // If building the wrapped layout throws, the error is logged and the frame is still set,
        // possibly without the subclass layout or the notification view.
        try{
            ViewGroup parent = view.findViewById(R.id.container);
            getLayoutInflater().inflate(layoutResID, parent);
            if (insideLiveNotificationView==null){
                insideLiveNotificationView = new InsideLiveNotificationView(this);
            }
            parent.addView(insideLiveNotificationView);
        }catch (Exception e){
            Log.e(TAG, "setContentView: ", e );
        }
        super.setContentView(view);
    }

    @Override
    public void startActivity(Intent intent) {
        // Copies the current intent's URI and openExternalUrl flag into every launched intent.
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        }
        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to InsideLiveService
        Intent intent = new Intent(this, InsideLiveService.class);
        // The service is started only when it is not already running. A failing bindService is
        // printed and leaves mBound false.
        if (!Helper.isMyServiceRunning(InsideLiveService.class, this))
            startService(intent);
        try {
            mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before unbinding; mService is cleared whether or not the
        // connection ever arrived.
        if ( mBound) {
            if (mService != null) {
                mService.removeCallback(this);
            }
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onStop has already unbound.
        if ( mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public void showNotificationView(String userId, String name, String channelName, boolean isOnline) {
        if (insideLiveNotificationView!=null){
            insideLiveNotificationView.showNotification(userId, name, channelName, isOnline);
        }
    }

    @Override
    public void hideView() {
        if (insideLiveNotificationView!=null){
            insideLiveNotificationView.hideView();
        }
    }

    @Override
    public void onRemoved() {
        if (mService!=null) {
            mService.viewRemoved();
        }
    }

    @Override
    public void onFollowStatusChanged(boolean isFollowed, String userId) {
        if (mService!=null){
            mService.setFollowedStatus(isFollowed, userId);
        }
    }

    @Override
    public void onBackPressed() {
        // At the task root, exiting needs confirmation in the dialog. Otherwise the screen
        // finishes at once.
        if (isTaskRoot()) {
            Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_exit_title), getString(R.string.are_you_sure_exit_text))
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
