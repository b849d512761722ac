package com.stripe.android;

import com.stripe.android.model.Token;

import java.util.UUID;

/** Tests only: makes the Stripe stand-in accept every card (paid), and back to declining them. */
public final class TestPayments {
    private TestPayments() {
    }

    public static void pay() {
        Stripe.issuer = (publishableKey, card) -> new Token("tok_" + UUID.randomUUID());
    }

    public static void decline() {
        Stripe.issuer = null;
    }
}
