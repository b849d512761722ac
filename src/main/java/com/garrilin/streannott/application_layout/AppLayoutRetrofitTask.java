package com.garrilin.streannott.application_layout;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Server requests of the application layout screens. The favorite VOD calls run in the
 * background; the caller has already updated its bookmark icon.
 */
public class AppLayoutRetrofitTask {

    public static void addFavoriteVod(String vodId) {
        AppController.getInstance().getApiInterface().addVodToFavorites(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), vodId)
                .enqueue(new FavoriteVodsCallback("addFavoriteVod " + vodId));
    }

    public static void removeFavoriteVod(String vodId) {
        AppController.getInstance().getApiInterface().removeVodFromFavorites(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), vodId)
                .enqueue(new FavoriteVodsCallback("removeFavoriteVod " + vodId));
    }

    /**
     * The server answers with the user's favorite VOD ids after the change. They are stored in
     * the cached user, which is where the bookmark state is read from.
     */
    private static class FavoriteVodsCallback implements Callback<List<String>> {
        private final String action;

        FavoriteVodsCallback(String action) {
            this.action = action;
        }

        @Override
        public void onResponse(Call<List<String>> call, Response<List<String>> response) {
            Logger.log(action + " response code " + response.code());
            if (response.isSuccessful() && response.body() != null) {
                UserDTO user = SharedPreferencesHelper.getUser();
                if (user != null) {
                    user.setFavoriteVodIds(response.body());
                    SharedPreferencesHelper.putUser(user);
                }
            }
        }

        @Override
        public void onFailure(Call<List<String>> call, Throwable t) {
            Logger.log(action + " failed " + t);
        }
    }
}
