/*
 * Fetches an ARN for a topic name from the chat API using a bearer token held by AuthTask. getARN
 * reads the cached token. With a token it queues a GET and hands the parsed ARN or the error to
 * the caller's callback. Without one it runs AuthTask.execute first and calls itself again from
 * that callback. A 401 reply also triggers a fresh authentication followed by a repeat of the same
 * call.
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
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.model.ARN;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.util.GSONRequest;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class ARNTask {

    private static final String TAG = "ARNTask";
    /**
     * Receives the parsed ARN, or any error other than a 401.
     */
    private final ARNTaskInterface callback;
    private final Context context;

    public interface ARNTaskInterface {
        void onResponse(ARN resp);

        void onError(VolleyError error);
    }

    public ARNTask(Context context, ARNTaskInterface callback) {
        this.callback = callback;
        this.context = context;
    }

    public void getARN(final String param, final RequestQueue requestQueue) {
        String url = new UrlBuilder()
                .icbase()
                .v1()
                .topics()
                .startParam()
                .param("name", param)
                .build();
        final AuthTask authTask = new AuthTask(context);
        Token token = authTask.getToken();
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Authorization", "Bearer " + token.getAccessToken());
            GSONRequest<ARN> jsObjRequest = new GSONRequest<ARN>(
                    Request.Method.GET,
                    url,
                    new TypeToken<ARN>() {
                    }, headers,
                    new Response.Listener<ARN>() {
                        @Override
                        public void onResponse(ARN response) {
                            callback.onResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                // AuthTask.execute returns without calling back when it last ran
                                // under 30 seconds ago, so in that case this retry, and any report
                                // to the caller, does not happen.
                                authTask.execute(new AuthTask.AuthTaskCallback() {
                                    @Override
                                    public void onResponse(Token token) {
                                        // Repeats with the same name and queue and reads the token
                                        // again, now the one AuthTask stored just before calling
                                        // back.
                                        getARN(param, requestQueue);
                                    }
                                });
                            } else {
                                callback.onError(error);
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                            }
                        }
                    });
            // 30 second timeout, zero retries and backoff multiplier 1, so a timeout surfaces once
            // as an error instead of the GET being resent.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            requestQueue.add(jsObjRequest);
        } else {
            authTask.execute(new AuthTask.AuthTaskCallback() {
                @Override
                public void onResponse(Token token) {
                    getARN(param, requestQueue);
                }
            });
        }
    }
}
