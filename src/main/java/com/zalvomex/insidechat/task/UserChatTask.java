/*
 * Fetches the chats returned for a user id. getUsers queries the chats endpoint with a userId
 * parameter and hands the parsed List<Chat> or the error to the caller's callback. If no access
 * token is cached, or the server replies 401, it authenticates through AuthTask and calls getUsers
 * again with the same arguments.
 */
package com.zalvomex.insidechat.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.model.Chat;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.util.GSONRequest;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserChatTask  {

    private static final String TAG = "UserChatTask";
    private final UserTaskInterface callback;
    private final Context context;
    /**
     * Set on every getUsers call; it is used both to send the request and for the retries after
     * authentication.
     */
    private RequestQueue mRequestQueue;

    public interface UserTaskInterface {
        void onResponse(List<Chat> resp);

        void onError(VolleyError error);
    }

    public UserChatTask(Context context, UserTaskInterface callback) {
        this.callback = callback;
        this.context = context;
    }

    public void getUsers(RequestQueue requestQueue, final String user_id) {
        this.mRequestQueue = requestQueue;
        String url = new UrlBuilder()
                .icbase()
                .v1()
                .chats()
                .startParam()
                .param("userId", user_id)
                .build();
        final AuthTask authTask = new AuthTask(context);
        Token token = authTask.getToken();
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Authorization", "Bearer " + token.getAccessToken());
            GSONRequest<List<Chat>> jsObjRequest = new GSONRequest<List<Chat>>(
                    Request.Method.GET,
                    url,
                    new TypeToken<List<Chat>>() {
                    }, headers, new Response.Listener<List<Chat>>() {
                @Override
                public void onResponse(List<Chat> response) {
                    callback.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        // Reauthenticates, then calls getUsers again with the stored queue and the
                        // same user id, so the new request reads the freshly cached token.
                        authTask.execute(new AuthTask.AuthTaskCallback() {
                            @Override
                            public void onResponse(Token token) {
                                getUsers(mRequestQueue, user_id);
                            }
                        });
                    } else {
                        // Every error other than a 401, including a timeout with no network
                        // response, is passed on.
                        callback.onError(error);
                        // Logs the whole VolleyError serialized by Gson rather than its toString.
                        Log.d(TAG, "onErrorResponse: " + new Gson().toJson(error));
                    }

                }
            }
            );
            // 180 second timeout, no retries, backoff multiplier 1.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1f));
            mRequestQueue.add(jsObjRequest);
        } else {
            // With no cached access token the request is not sent; it waits for AuthTask, which
            // skips its callback when it ran in the last 30 seconds.
            authTask.execute(new AuthTask.AuthTaskCallback() {
                @Override
                public void onResponse(Token token) {
                    getUsers(mRequestQueue, user_id);
                }
            });
        }
    }
}
