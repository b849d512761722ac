package com.garrilin.streannott.interfaces;

/**
 * Implemented by the host of the "still watching?" dialog.
 */
public interface ExitCallback {
    void exit();

    void proceed();
}
