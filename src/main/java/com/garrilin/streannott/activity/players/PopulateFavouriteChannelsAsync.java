/*
 * Gathers the user's favourite channels, radios and VODs in a background AsyncTask and hands the
 * list to a callback on the main thread. Construction starts the task at once. The static nested
 * task holds only the callback, no activity. The result lists channels, then radios, then VODs,
 * wrapped the same way as the full lineup.
 */
package com.garrilin.streannott.activity.players;

import android.os.AsyncTask;

import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopulateFavouriteChannelsAsync {

    public PopulateFavouriteChannelsAsync(FavouritesListCallback callback) {
        AsyncTaskExecutable aysncTask = new AsyncTaskExecutable(callback);
        aysncTask.execute();
    }

    private static class AsyncTaskExecutable extends AsyncTask<Void, Void, List<FeaturedContentDTO>> {

        private final FavouritesListCallback callback;

        AsyncTaskExecutable(FavouritesListCallback callback) {
            this.callback = callback;
        }

        @Override
        protected List<FeaturedContentDTO> doInBackground(Void... voids) {
            return getFavourites();
        }

        @Override
        protected void onPostExecute(List<FeaturedContentDTO> list) {
            super.onPostExecute(list);
            // Runs on the UI thread. When nothing matches, the callback gets an empty list rather
            // than null.
            callback.completed(list);
        }
    }

    private static List<FeaturedContentDTO> getFavourites() {
        UserDTO user = SharedPreferencesHelper.getUser();

        List<ChannelDTO> favChannels = new ArrayList<>();
        List<Radio> favRadios = new ArrayList<>();
        List<VideoOnDemand> favVods = new ArrayList<>();

        List<ChannelDTO> allChannels = SharedPreferencesHelper.getChannels();
        List<RadioDTO> allRadios = SharedPreferencesHelper.getRadios();

        // Channels and radios keep the order of the stored lineup, filtered by favourite id; a
        // favourite id with no matching item adds nothing.
        if (user.getFavoriteChannelIds() != null && user.getFavoriteChannelIds().size() > 0 && allChannels != null) {
            for (ChannelDTO channel : allChannels) {
                if (user.getFavoriteChannelIds().contains(channel.getId())) {
                    favChannels.add(channel);
                }
            }
        }

        if (user.getFavoriteRadioIds() != null && user.getFavoriteRadioIds().size() > 0 && allRadios != null) {
            for (RadioDTO radio : allRadios) {
                if (user.getFavoriteRadioIds().contains(radio.getId())) {
                    favRadios.add(new Radio(radio, null));
                }
            }
        }

        // VODs are looked up one by one, so they follow the order of the favourite id list, and
        // ids with no stored VOD are skipped.
        if (user.getFavoriteVodIds() != null && user.getFavoriteVodIds().size() > 0) {
            for (String id : user.getFavoriteVodIds()) {
                VideoOnDemandDTO video = SharedPreferencesHelper.getVodById(id);
                if (video != null) {
                    favVods.add(new VideoOnDemand(video, null));
                }
            }
        }

        // Wrapping happens after filtering: channels with the light logo and 2, radios with the
        // light image, and VODs alone.
        List<FeaturedContentDTO> favourites = new LinkedList<>();
        for (ChannelDTO channel : favChannels) {
            favourites.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
        }

        for (Radio radio : favRadios) {
            favourites.add(new FeaturedContentDTO(radio, radio.getImageLightBg()));
        }

        for (VideoOnDemand vod : favVods) {
            favourites.add(new FeaturedContentDTO(vod));
        }

        return favourites;
    }

    public interface FavouritesListCallback {
        void completed(List<FeaturedContentDTO> list);
    }
}
