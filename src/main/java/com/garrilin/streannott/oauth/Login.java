/*
 * Gets an OAuth token off the main thread: doInBackground builds the password form, requestToken
 * posts it, checks and parses the answer and stamps the expiry, and onPostExecute reports to the
 * listener. Token.refresh reuses requestToken with a refresh form.
 */
package com.garrilin.streannott.oauth;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.UrlHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OAuth password grant: execute(username, password) asks the token endpoint for a token and hands
 * it to the listener on the main thread, or calls tokenError() when the server refuses.
 */
public class Login extends AsyncTask<String, Void, Token> {

    public interface TokenListener {
        void tokenResponse(Token token);

        void tokenError();
    }

    /**
     * One client serves every Login and every refresh, so connections are pooled; it allows 10 s
     * to connect and 20 s to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final TokenListener listener;

    public Login(TokenListener listener) {
        this.listener = listener;
    }

    @Override
    protected Token doInBackground(String... credentials) {
        // credentials must hold the username and then the password; fewer than two values throws
        // ArrayIndexOutOfBoundsException.
        try {
            return requestToken(new FormBody.Builder()
                    .add("grant_type", "password")
                    .add("username", credentials[0])
                    .add("password", credentials[1])
                    .build());
        } catch (IOException e) {
            Logger.logError("login", e);
            // Network errors and refusals alike end here, so both reach tokenError.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Token token) {
        if (token != null) {
            listener.tokenResponse(token);
        } else {
            listener.tokenError();
        }
    }

    static Token requestToken(RequestBody form) throws IOException {
        Request request = new Request.Builder().url(UrlHandler.getBaseUrl() + "oauth/token").post(form).build();
        // The try closes the response on every path, including the throws below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // A plain IOException, which Token.refresh treats as a refused refresh and logs
                // out, while network failures keep their own exception types and are only logged.
                throw new IOException("token endpoint answered " + response.code());
            }
            Token token = new Gson().fromJson(response.body().charStream(), Token.class);
            if (token == null || token.getAccess_token() == null) {
                throw new IOException("no token in the answer");
            }
            // expires_in is relative, so it becomes an absolute time now: 3600 received at time t
            // gives t + 3,600,000 ms.
            token.stampExpiry();
            return token;
        }
    }
}
