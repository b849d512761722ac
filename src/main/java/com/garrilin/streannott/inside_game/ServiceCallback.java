package com.garrilin.streannott.inside_game;

import android.app.Service;

/**
 * Told once a screen has bound to its service.
 */
public interface ServiceCallback {

    void onServiceBinded(Service service);
}
