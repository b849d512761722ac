package com.garrilin.streannott.interfaces;

/**
 * Result of an asynchronous load. onSuccess may receive null when nothing is cached.
 */
public interface DataCallback {
    void onSuccess(Object o);

    void onError();
}
