package com.garrilin.streannott.interfaces;

/**
 * Click on a payment card row's button; cardId is the card's account id.
 */
public interface OnButtonClick {
    void onButtonClick(String cardId);
}
