/*
 * Abstract base for in-game screens that keeps a GameService running and bound while the screen is
 * visible. onCreate builds the ServiceConnection first. onStart starts the service if it is not
 * already running and then binds to it. On connection, the activity registers itself as a game
 * callback and hands the service to the onServiceBinded hook, and onStop undoes the registration
 * and the binding. It also reads the stored user, opening ProfileActivity when none is stored, and
 * can refresh that user from the API.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.garrilin.streannott.activity.BaseActivity2;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.GameCallback;
import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.inside_game.ServiceCallback;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class InsideGameBaseActivity extends BaseActivity2 implements GameCallback, ServiceCallback {

    /**
     * Created once in onCreate and reused for every bind and unbind, because unbindService must
     * receive the same connection object that was passed to bindService.
     */
    protected ServiceConnection mConnection;
    protected GameService mGameService;
    protected boolean mGameServiceBound = false;
    /**
     * Holds the result of bindService, so it stays false when binding fails and the next onStart
     * tries again. It is kept apart from mGameServiceBound because the connection callback arrives
     * some time after the bind request.
     */
    private boolean mBindRequested = false;

    private UserDTO mUser;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initServiceConnection();

    }


    /**
     * Returns null when nothing is stored. In that case ProfileActivity is opened and this
     * activity finishes, so callers must check the result for null.
     */
    protected UserDTO getStoredUser() {
        mUser = SharedPreferencesHelper.getUser();
        if (mUser == null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            finish();
        }
        return mUser;
    }

    void updateUser() {
        // The request runs on the io scheduler and results arrive on the main thread. onNext saves
        // the fetched user both to preferences and to mUser, while onError ignores failures and
        // leaves both unchanged.
        AppController.getInstance().getApiInterface().getUser(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserDTO>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserDTO userDTO) {
                SharedPreferencesHelper.putUser(userDTO);
                mUser = userDTO;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // We've bound to GameService, cast the IBinder and get the GameService instance
                GameService.LocalBinder binder = (GameService.LocalBinder) service;
                // The fields are set before the callback is added and before the hook runs, so
                // subclass code in onServiceBinded can rely on mGameService.
                mGameService = binder.getService();
                mGameServiceBound = true;
                mGameService.addGameCallback(InsideGameBaseActivity.this);
                onServiceBinded(mGameService);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Android calls this only when the connection is lost unexpectedly, not on
                // unbindService, which is why onStop clears the flag itself.
                mGameService = null;
                mGameServiceBound = false;
            }
        };
    }

    /**
     * The service is started as well as bound, so it keeps running after onStop unbinds. The bound
     * request check avoids binding twice.
     */
    private void startGameService() {
        Intent intent = new Intent(this, GameService.class);
        if (!isMyServiceRunning()) {
            startService(intent);
        }
        if (!mBindRequested) {
            mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by class name across all running services. A null ActivityManager counts as
            // not running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (GameService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startGameService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGameServiceBound) {
            // The callback is removed only after a connection was made, since mGameService is not
            // set before that.
            mGameService.removeGameCallback(this);
        }
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
        // Cleared here because unbinding does not trigger onServiceDisconnected.
        mGameServiceBound = false;
    }


}
