// Stand-in for Stripe's Android SDK (see com.stripe.android.Stripe): a payment token, known by its id.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Token{id='" + id + "'}";
    }
}
