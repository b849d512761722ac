/*
 * Obtains tokens from the auth server and caches them in the app's private SharedPreferences.
 * execute posts a form body with Basic client credentials. It uses a password grant from the
 * stored username, password and reseller when no token is cached, and a refresh grant otherwise. A
 * success stores the token and calls back; a failure drops the cached token and, through restart,
 * tries again 15 seconds later. getToken serves the cached token to the other tasks, which call
 * execute when it is absent or rejected.
 */
package com.zalvomex.insidechat.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.util.Base64;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.util.BaseUtils;
import com.zalvomex.insidechat.util.GSONRequest;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthTask {

    private static final String TAG = "AuthTask";
    /**
     * Preference file named after the app_name string; it holds the token JSON, the lastAuthCall
     * time, and the username, password and reseller values read for the body.
     */
    private SharedPreferences spInstance;
    private final Context context;
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String TOKEN_KEY = "chatTokenKey";

    public interface AuthTaskCallback {
        void onResponse(Token resp);
    }

    public AuthTask(Context context) {
        this.context = context;
        spInstance = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public void execute(final AuthTaskCallback callback) {
        // A call within 30 seconds of the last recorded one returns at once and never invokes its
        // callback, so several 401s arriving together lead to a single request.
        if (spInstance.getLong("lastAuthCall", 0) + 30000 > System.currentTimeMillis()) {
            return;
        }
        // The time is stamped before sending, so the 30 second window starts even if the request
        // later fails.
        spInstance.edit().putLong("lastAuthCall", System.currentTimeMillis()).apply();
        final Gson gson = new Gson();
        // Captured once; getBody and both failure handlers use this snapshot, not later changes to
        // the stored token.
        final String json = spInstance.getString(TOKEN_KEY, null);
        String url = new UrlBuilder()
                .baseAuth()
                .token()
                .build();
        Map<String, String> headers = new LinkedHashMap<>();
        // The client id and secret are joined with a colon and Base64-encoded for the Basic
        // header.
        byte[] encodedBytes = Base64.encode((CLIENT_ID + ":" + CLIENT_SECRET).getBytes());
        headers.put("Authorization", "Basic " + new String(encodedBytes));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        GSONRequest<Token> jsObjRequest = new  GSONRequest<Token>(
                Request.Method.POST,
                url,
                new TypeToken<Token>() {}, headers, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                if (response != null) {
                    spInstance.edit().putString(TOKEN_KEY, gson.toJson(response)).apply();
                    callback.onResponse(response);
                } else {
                    if (json != null) {
                        // Dropping the cached token makes the next attempt fall back to the
                        // password grant.
                        spInstance.edit().remove(TOKEN_KEY).apply();
                    }
                    restart(callback);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (json != null) {
                    spInstance.edit().remove(TOKEN_KEY).apply();
                }
                restart(callback);
                Log.d(TAG, "onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.statusCode : error));
            }
        }
        ) {

            @Override
            public byte[] getBody() {
                UrlBuilder builder = new UrlBuilder();
                if (TextUtils.isEmpty(json)) {
                    builder.param("username", spInstance.getString("username", ""));
                    builder.and().param("password", spInstance.getString("password", ""));
                    builder.and().param("grant_type", "password");
                    builder.and().param("reseller_id", spInstance.getString("reseller", ""));
                } else {
                    // A stored refresh token is exchanged with grant_type refresh_token; the
                    // reseller id is sent in both branches.
                    Token t = gson.fromJson(json, Token.class);
                    builder.param("refresh_token", t.getRefreshToken());
                    builder.and().param("grant_type", "refresh_token");
                    builder.and().param("reseller_id", spInstance.getString("reseller", ""));
                }
                return builder.build().getBytes();
            }
        };
        // 180 second timeout with no automatic retries; failures go through restart instead.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1f));
        // One queue is shared by all calls instead of taking one from the caller.
        RequestQueue queue = BaseUtils.getRequestQueue(context);
        queue.add(jsObjRequest);
    }

    /**
     * Sleeps 15 seconds on a new thread, clears lastAuthCall so the 30 second throttle lets the
     * call through, then runs execute again; a run of failures keeps retrying about every 15
     * seconds until one succeeds.
     */
    private void restart(final AuthTaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15000);
                    spInstance.edit().remove("lastAuthCall").apply();
                    execute(callback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Token getToken() {
        try {
            Gson gson = new Gson();
            // Returns null when nothing is cached, since Gson yields null for null input, and also
            // when the stored JSON fails to parse.
            return gson.fromJson(spInstance.getString(TOKEN_KEY, null), Token.class);
        } catch (Exception e) {
            return null;
        }
    }
}
