/*
 * Loads a chat's messages from the chat API, optionally starting from a given message.
 * getChatMessages builds the query from the chat id and, when an SNSMessage is passed, from its id
 * and date. It then sends an authenticated GET whose parsed list or error goes to the caller's
 * callback. A missing token or a 401 reply runs AuthTask.execute and calls getChatMessages again
 * with the same arguments.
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
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.util.GSONRequest;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatMessagesTask {

    private static final String TAG = "ChatMessagesTask";
    private final ChatMessagesTaskInterface callback;
    private final Context context;
    /**
     * Queue from the latest getChatMessages call; the retry callbacks read it, so a later call on
     * the same instance changes which queue a pending retry uses.
     */
    private RequestQueue mRequestQueue;

    public interface ChatMessagesTaskInterface {
        void onResponse(List<Message> resp);

        void onError(VolleyError error);
    }

    public ChatMessagesTask(Context context, ChatMessagesTaskInterface callback) {
        this.callback = callback;
        this.context = context;
    }

    public void getChatMessages(RequestQueue requestQueue, final String param, final SNSMessage snsMessage) {
        this.mRequestQueue = requestQueue;
        String url = "";
        // With an SNSMessage the query adds startFromId and startFromDate; a null id or a date of
        // 0 sends that parameter empty, so a date of 12345 becomes "12345" but 0 becomes "".
        if (snsMessage != null) {
            String messageId = "";
            if (snsMessage.getId() != null) {
                messageId = snsMessage.getId();
            }
            String date = "";
            if (snsMessage.getDate() != 0) {
                date = String.valueOf(snsMessage.getDate());
            }
            url = new UrlBuilder()
                    .icbase()
                    .v1()
                    .messages()
                    .startParam()
                    .param("chatId", param)
                    .and()
                    .param("startFromId", messageId)
                    .and()
                    .param("startFromDate", date)
                    .build();
        } else {
            url = new UrlBuilder()
                    .icbase()
                    .v1()
                    .messages()
                    .startParam()
                    .param("chatId", param)
                    .build();
        }
        final AuthTask authTask = new AuthTask(context);
        // Reads whatever token AuthTask last cached; expiry is not checked here and only shows up
        // as a 401.
        Token token = authTask.getToken();
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Authorization", "Bearer " + token.getAccessToken());
            GSONRequest<List<Message>> jsObjRequest = new GSONRequest<List<Message>>(
                    Request.Method.GET,
                    url,
                    new TypeToken<List<Message>>() {
                    }, headers,
                    new Response.Listener<List<Message>>() {
                        @Override
                        public void onResponse(List<Message> response) {
                            callback.onResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                authTask.execute(new AuthTask.AuthTaskCallback() {
                                    @Override
                                    public void onResponse(Token token) {
                                        // Repeats with the saved queue and the same chat id and
                                        // start message, picking up the token AuthTask stored just
                                        // before calling back.
                                        getChatMessages(mRequestQueue, param, snsMessage);
                                    }
                                });
                            } else {
                                // Anything other than a 401, including a timeout with no network
                                // response, goes straight to the caller.
                                callback.onError(error);
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                            }
                        }
                    });
            // 180 second timeout, no retries, backoff multiplier 1, so a slow reply fails once
            // rather than being sent again.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1f));
            requestQueue.add(jsObjRequest);
        } else {
            // AuthTask.execute drops calls made within 30 seconds of its last run without calling
            // back, so this path can end with neither callback invoked.
            authTask.execute(new AuthTask.AuthTaskCallback() {
                @Override
                public void onResponse(Token token) {
                    getChatMessages(mRequestQueue, param, snsMessage);
                }
            });
        }
    }
}
