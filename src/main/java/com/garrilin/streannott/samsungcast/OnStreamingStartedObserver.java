package com.garrilin.streannott.samsungcast;

/**
 * Told by MediaLauncherSingleton when new media starts streaming on the TV, so its title,
 * subtitle and thumbnail have changed.
 */
public interface OnStreamingStartedObserver {

    void onStreamingStarted();
}
