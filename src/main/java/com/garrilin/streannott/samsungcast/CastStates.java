package com.garrilin.streannott.samsungcast;

/**
 * States of the Samsung cast session.
 */
public enum CastStates {
    IDLE,
    CONNECTED
}
