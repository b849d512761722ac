// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), a billing service that is not rebuilt
// here: only the members the app calls. It declines every card (unpaid); only a test may make it pay,
// through the package-private issuer, which no main code sets.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    /** Turns a card into a payment token; null declines it. Set only by tests in this package. */
    static TokenIssuer issuer;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        Token token = issuer == null ? null : issuer.issue(publishableKey, card);
        if (token == null) {
            callback.onError(new Exception("Your card was declined."));
        } else {
            callback.onSuccess(token);
        }
    }

    interface TokenIssuer {
        Token issue(String publishableKey, Card card);
    }
}
