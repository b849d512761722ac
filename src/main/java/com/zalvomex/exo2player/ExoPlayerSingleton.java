package com.zalvomex.exo2player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Holds a single process-wide player with its track selector, bandwidth meter and selection
 * factory.
 */
public class ExoPlayerSingleton {

    private static ExoPlayerSingleton mInstance = null;
    private static SimpleExoPlayer mPlayer;
    private DefaultTrackSelector mTrackSelector;
    private AdaptiveTrackSelection.Factory mVideoTrackSelectionFactory;
    private DefaultBandwidthMeter mBandwidthMeter;

    private ExoPlayerSingleton() {

    }

    // Instantiate Singleton of this class
    public static ExoPlayerSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ExoPlayerSingleton();
        }
        return mInstance;
    }


    // Get object of SimpleExoPlayer(), it is used to control the playback
    // like video source setting, play, pause, stop, seekTo, etc
    public SimpleExoPlayer getPlayer(Context mContext) {
        // If the player already exists, reuse the same instance
        if (mPlayer == null) {
            // The context is used only when the player is first created. Later calls ignore it.
            createPlayer(mContext);
        }
        return mPlayer;
    }

    /*get Bandwidth object*/
    public DefaultBandwidthMeter getBandWithMeter(Context mContext) {
        // createPlayer sets all four objects together, so they are either all null or all set.
        // Whichever getter runs first builds them.
        if (mBandwidthMeter == null) {
            createPlayer(mContext);
        }
        return mBandwidthMeter;
    }

    /*get TrackSelector instance */
    public DefaultTrackSelector getTrackSelctor(Context mContext) {
        if (mTrackSelector == null) {
            createPlayer(mContext);
        }
        return mTrackSelector;
    }

    /*get Adaptive Video Factory */
    public AdaptiveTrackSelection.Factory getVideoTrackSelectionFactory(Context mContext) {
        if (mVideoTrackSelectionFactory == null) {
            createPlayer(mContext);
        }
        return mVideoTrackSelectionFactory;
    }

    private void createPlayer(Context mContext) {

        mBandwidthMeter = new DefaultBandwidthMeter();
        // Durations in milliseconds: 5 s buffered before switching up, 10 s before switching down
        // and 10 s retained after a discard. A fraction of 1.0 uses the full bandwidth estimate.
        mVideoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(5000, 10000, 10000, 1.0f);
        mTrackSelector = new DefaultTrackSelector(mVideoTrackSelectionFactory);

        // Create a player instance.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, mTrackSelector);
    }

}
