/*
 * Callbacks for playback errors, completion, idle, preparation and video size changes.
 */
package com.zalvomex.exo2player;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface PlayerListener {


    void onPlayerError(ExoPlaybackException e);

    void onPlayerComplete();

    void onPlayerIdle();

    void onPlayerPrepared();

    void onVideoSizeChanged(int width, int height);
}
