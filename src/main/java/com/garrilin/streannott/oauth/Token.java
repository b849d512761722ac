package com.garrilin.streannott.oauth;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;

import okhttp3.FormBody;

/**
 * OAuth token of the signed-in user, as the token endpoint returns it. expires_at is stamped when
 * the token is received, so it survives being stored as JSON.
 */
public class Token implements Serializable {
    private String access_token;
    private String token_type;
    private String refresh_token;
    private long expires_in;
    private String scope;
    private long expires_at;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    void stampExpiry() {
        expires_at = System.currentTimeMillis() + expires_in * 1000;
    }

    /**
     * Runs on the caller's (background) thread: trades the refresh token for a new token, stores it
     * and tells the screens waiting on "tokenBroadcastReceiverIntent" which call (source) to
     * repeat. A refused refresh logs out and restarts at the splash screen.
     */
    public void refresh(Context context, String source) {
        try {
            Token token = Login.requestToken(new FormBody.Builder()
                    .add("grant_type", "refresh_token")
                    .add("refresh_token", refresh_token == null ? "" : refresh_token)
                    .build());
            SharedPreferencesHelper.putToken(token);
            Intent intent = new Intent("tokenBroadcastReceiverIntent");
            intent.putExtra("tokenBroadcastInfo", source);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (UnknownHostException | InterruptedIOException | SocketException e) {
            Logger.logError("token refresh", e);
        } catch (IOException e) {
            Logger.logError("token refresh", e);
            SharedPreferencesHelper.logOut();
            Intent intent = new Intent(context, SplashscreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
