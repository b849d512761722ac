/*
 * Fetches the list of active users and passes it, or the Volley error, to the callback given at
 * construction. getUsers builds the URL with UrlBuilder and adds a bearer header with the app
 * token. It then queues a GSONRequest on the caller's queue, so results arrive later through
 * UserTaskInterface.
 */
package com.zalvomex.insidechat.task;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.model.ActiveUser;
import com.zalvomex.insidechat.util.GSONRequest;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the users who are online: all of them, or with a channel id only those in that channel.
 * It is authorised with the app's token, not the chat token, so there is no chat re-authentication.
 */
public class ActiveUserTask {

    private static final String TAG = "ActiveUserTask";
    private final UserTaskInterface callback;

    public interface UserTaskInterface {
        void onResponse(List<ActiveUser> resp);

        void onError(VolleyError error);
    }

    public ActiveUserTask(UserTaskInterface callback) {
        this.callback = callback;
    }

    public void getUsers(RequestQueue requestQueue, String appToken, String channelId) {
        UrlBuilder urlBuilder = new UrlBuilder()
                .icbase()
                .v1()
                .users()
                .active();
        // A null or empty channel id leaves out the query, so every active user is listed; for "ch
        // 1" the URL ends in "v1/users/active?channelId=ch+1", since the value is URL-encoded.
        if (!TextUtils.isEmpty(channelId)) {
            urlBuilder.startParam().param("channelId", channelId);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Bearer " + appToken);
        // The TypeToken subclass keeps the generic List<ActiveUser> type, so the JSON array is
        // parsed into ActiveUser objects.
        GSONRequest<List<ActiveUser>> jsObjRequest = new GSONRequest<List<ActiveUser>>(
                Request.Method.GET,
                urlBuilder.build(),
                new TypeToken<List<ActiveUser>>() {
                }, headers,
                new Response.Listener<List<ActiveUser>>() {
                    @Override
                    public void onResponse(List<ActiveUser> response) {
                        callback.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error);
                        callback.onError(error);
                    }
                });
        // A 30000 ms timeout with zero retries and backoff multiplier 1 means one attempt; a
        // timeout goes straight to onError.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        requestQueue.add(jsObjRequest);
    }
}
