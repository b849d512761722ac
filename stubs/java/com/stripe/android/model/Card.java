// Stand-in for Stripe's Android SDK (see com.stripe.android.Stripe): a card as typed, with the checks
// the app makes before asking for a token (a Luhn-valid number of 12 to 19 digits, a CVC of 3 or 4).
package com.stripe.android.model;

public class Card {
    private final String number;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.cvc = cvc;
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
