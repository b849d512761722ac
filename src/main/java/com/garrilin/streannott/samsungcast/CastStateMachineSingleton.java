package com.garrilin.streannott.samsungcast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the one Samsung cast state of the app (IDLE until a TV is connected) and tells its
 * observers each time it is set.
 */
public class CastStateMachineSingleton {

    private static CastStateMachineSingleton mInstance;

    private final List<CastStateObserver> observers = new CopyOnWriteArrayList<>();
    private CastStates currentCastState = CastStates.IDLE;

    private CastStateMachineSingleton() {
    }

    public static synchronized CastStateMachineSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new CastStateMachineSingleton();
        }
        return mInstance;
    }

    public CastStates getCurrentCastState() {
        return currentCastState;
    }

    public void setCurrentCastState(CastStates state) {
        currentCastState = state;
        for (CastStateObserver observer : observers) {
            observer.onCastStatusChange(state);
        }
    }

    public void registerObserver(CastStateObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(CastStateObserver observer) {
        observers.remove(observer);
    }
}
