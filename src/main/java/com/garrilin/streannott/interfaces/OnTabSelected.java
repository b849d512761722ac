/*
 * Declares one no-argument method per tab kind, each signalling that tab was clicked.
 */
package com.garrilin.streannott.interfaces;

/**
 * Main layout tab callbacks.
 */
public interface OnTabSelected {
    void clickedVodsFragment();

    void clickedShowsFragment();

    void clickedYoutubeFragment();

    void clickedNewsFragment();

    void clickedAppLayout();
}
