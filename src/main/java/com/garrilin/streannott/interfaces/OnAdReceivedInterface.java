package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.model.content.InsideAds;

/**
 * Receives the active campaign's ad, or null when there is none.
 */
public interface OnAdReceivedInterface {
    void onAdReceivedInterface(InsideAds insideAd);
}
