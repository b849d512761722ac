package com.garrilin.streannott.interfaces;

/**
 * Lets a player control ask its host screen to go back.
 */
public interface BackCallback {
    void back();
}
