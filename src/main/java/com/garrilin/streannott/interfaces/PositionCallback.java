package com.garrilin.streannott.interfaces;

/**
 * Reports the scroll state of a featured strip: the first visible position and its pixel offset.
 */
public interface PositionCallback {
    void offset(int offset);

    void position(int position);
}
