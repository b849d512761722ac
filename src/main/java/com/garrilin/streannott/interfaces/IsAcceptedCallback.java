package com.garrilin.streannott.interfaces;

/**
 * Reports the chat terms dialog: a click on it, and whether the terms were accepted.
 */
public interface IsAcceptedCallback {
    void onClick();

    void isAccepted(boolean isAccepted);
}
