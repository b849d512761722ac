package com.garrilin.streannott.util;

import com.garrilin.streannott.application.AppController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the user's like and dislike changes for a content item to the server. The requests run in
 * the background and their results are only logged.
 */
public class LikesManager {

    /**
     * @param like true sends a like, false takes the like back
     */
    public static void toggleLike(String contentId, boolean like) {
        Call<Object> call;
        if (like) {
            call = AppController.getInstance().getApiInterface().like(
                    SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), contentId);
        } else {
            call = AppController.getInstance().getApiInterface().unlike(
                    SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), contentId);
        }
        call.enqueue(new LogCallback(like ? "like " : "unlike ", contentId));
    }

    /**
     * @param dislike true sends a dislike, false takes the dislike back
     */
    public static void toggleDislike(String contentId, boolean dislike) {
        Call<Object> call;
        if (dislike) {
            call = AppController.getInstance().getApiInterface().dislike(
                    SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), contentId);
        } else {
            call = AppController.getInstance().getApiInterface().undislike(
                    SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), contentId);
        }
        call.enqueue(new LogCallback(dislike ? "dislike " : "undislike ", contentId));
    }

    private static class LogCallback implements Callback<Object> {
        private final String action;
        private final String contentId;

        LogCallback(String action, String contentId) {
            this.action = action;
            this.contentId = contentId;
        }

        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            Logger.log(action + contentId + " response code " + response.code());
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            Logger.log(action + contentId + " failed " + t);
        }
    }
}
