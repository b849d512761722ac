package com.garrilin.streannott.samsungcast;

import androidx.annotation.Nullable;

/**
 * Told by MediaLauncherSingleton when the TV player starts or stops playing.
 */
public interface OnPlayerStateChangedObserver {

    /**
     * @param isPlaying null when the playing state is unknown, for example with no TV connected.
     */
    void onStateChanged(@Nullable Boolean isPlaying);
}
