package com.zalvomex.exo2player;

/**
 * Told when the ExoPlayer controller of a Player is shown or hidden.
 */
public interface ControllerVisibilityChangedCallback {

    void onControllerVisibleChanged(boolean visible);
}
