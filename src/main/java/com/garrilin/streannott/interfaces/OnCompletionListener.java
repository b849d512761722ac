package com.garrilin.streannott.interfaces;

/**
 * Called once a load has finished.
 */
public interface OnCompletionListener {
    void onComplete();
}
