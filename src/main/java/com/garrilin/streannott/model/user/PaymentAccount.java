package com.garrilin.streannott.model.user;

/**
 * A saved payment card as the server lists it: its id, the masked name shown to the user and
 * whether it is the default card.
 */
public class PaymentAccount {

    private String id;
    private String cardName;
    private boolean defaultCard;

    public PaymentAccount() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    @Override
    public String toString() {
        return "PaymentAccount{" +
                "id='" + id + '\'' +
                ", cardName='" + cardName + '\'' +
                ", defaultCard=" + defaultCard +
                '}';
    }
}
