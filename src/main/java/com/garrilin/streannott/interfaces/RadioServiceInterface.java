package com.garrilin.streannott.interfaces;

/**
 * Actions the radio service broadcasts ask the radio screen to perform.
 */
public interface RadioServiceInterface {
    void populateRadios();

    void showProgressDialog();

    void hideProgressDialog();
}
