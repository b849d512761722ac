package com.garrilin.streannott.model.user;

/**
 * The PayPal e-mail address payouts are sent to.
 */
public class PayPalAccount {

    private String email;

    public PayPalAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
