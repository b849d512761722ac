package com.garrilin.streannott.application_layout;

import android.view.ViewGroup;

/**
 * Implemented by the activity hosting the application layout fragments.
 */
public interface MainLayoutCallback {
    void setTooblarOpen(boolean show);

    void fullscreen(PartAppLayoutPlayerFragment playerFragment, ViewGroup playerView, int projection);

    void exitFullscreen();

    void setSwipeRefreshEnabled(boolean value);

    void closePlayer();
}
