/*
 * Creates a chat for a list of users through the chat API. createChatTask serializes the users
 * with Gson into a JSON body under "users" and posts it with a bearer token on the queue shared
 * through BaseUtils. It turns the JSON reply into a Chat for the callback. Without a cached token,
 * or on a 401, it authenticates through AuthTask and posts again with the same users.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.zalvomex.insidechat.model.Chat;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.util.BaseUtils;
import com.zalvomex.insidechat.util.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChatTask {

    private static final String TAG = "CreateChatTask";
    private final CreateTaskInterface callback;
    private final Context context;

    public interface CreateTaskInterface {
        void onResponse(Chat resp);

        void onError(VolleyError error);
    }

    public CreateChatTask(Context context, CreateTaskInterface callback) {
        this.callback = callback;
        this.context = context;
    }

    public void createChatTask(final List<User> users) {
        String url = new UrlBuilder()
                .icbase()
                .v1()
                .chats()
                .build();
        final AuthTask authTask = new AuthTask(context);
        Token token = authTask.getToken();
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            final Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Authorization", "Bearer " + token.getAccessToken());
            headers.put("Content-Type", "application/json");
            Gson gson = new Gson();
            JSONObject body = null;
            try {
                // Wraps the Gson array in an object, so two users give {"users":[{...},{...}]}; a
                // JSONException is only printed and leaves body null.
                body = new JSONObject("{ \"users\" :" + gson.toJson(users) + "}");
                Log.d(TAG, "createTask: " + body.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: " + response);
                    // The reply is turned back into text and parsed by Gson into a Chat.
                    callback.onResponse(new Gson().fromJson(response.toString(), Chat.class));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        authTask.execute(new AuthTask.AuthTaskCallback() {
                            @Override
                            public void onResponse(Token token) {
                                // Rebuilds the body and headers from scratch, so the repeated post
                                // carries the token just stored.
                                createChatTask(users);
                            }
                        });
                    } else {
                        // Errors other than a 401 reach the caller; this branch logs nothing.
                        callback.onError(error);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }
            };
            // 180 second timeout, zero retries.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1f));
            // One shared queue is built on first use and reused for every call.
            RequestQueue queue = BaseUtils.getRequestQueue(context);
            queue.add(jsObjRequest);
        } else {
            // Same path as a 401: authenticate first, then post again; if AuthTask throttles the
            // call, the callback never arrives.
            authTask.execute(new AuthTask.AuthTaskCallback() {
                @Override
                public void onResponse(Token token) {
                    createChatTask(users);
                }
            });
        }
    }
}
