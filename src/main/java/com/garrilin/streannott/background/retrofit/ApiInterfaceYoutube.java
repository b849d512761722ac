package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.model.youtube.YoutubeReponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * YouTube Data API v3 (base https://www.googleapis.com/youtube/v3/).
 */
public interface ApiInterfaceYoutube {

    /**
     * Videos by id; id may be a comma-separated list of ids.
     */
    @GET("videos")
    Call<YoutubeReponse> getSingleVideo(@Query("part") String part, @Query("id") String id,
                                        @Query("fields") String fields, @Query("key") String key);

    /**
     * Playlists by id; id may be a comma-separated list of ids.
     */
    @GET("playlists")
    Call<YoutubeReponse> getPlaylists(@Query("part") String part, @Query("maxResults") String maxResults,
                                      @Query("id") String id, @Query("fields") String fields,
                                      @Query("key") String key);

    /**
     * One page of a playlist's videos; a null pageToken asks for the first page.
     */
    @GET("playlistItems")
    Call<YoutubeReponse> getPlaylistVideos(@Query("part") String part, @Query("maxResults") String maxResults,
                                           @Query("playlistId") String playlistId, @Query("key") String key,
                                           @Query("pageToken") String pageToken);
}
