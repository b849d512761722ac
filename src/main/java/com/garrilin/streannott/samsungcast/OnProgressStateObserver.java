package com.garrilin.streannott.samsungcast;

/**
 * Told by MediaLauncherSingleton when the playback position on the TV changes.
 */
public interface OnProgressStateObserver {

    /**
     * @param progress the position in milliseconds
     * @param max      the media length in milliseconds
     */
    void onProgressUpdated(int progress, int max);
}
