package com.garrilin.streannott.samsungcast;

/**
 * Told by CastStateMachineSingleton whenever the cast state is set.
 */
public interface CastStateObserver {

    void onCastStatusChange(CastStates state);
}
