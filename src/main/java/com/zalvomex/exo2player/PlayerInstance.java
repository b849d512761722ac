/*
 * Playback control contract: play flag, state, seeking, duration, position, dynamic-window check,
 * volume and release.
 */
package com.zalvomex.exo2player;

public interface PlayerInstance {



    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void release();

    void seekToDefaultPosition();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    boolean isCurrentWindowDynamic();


    void setVolume(float volume);
}
