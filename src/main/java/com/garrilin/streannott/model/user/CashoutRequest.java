package com.garrilin.streannott.model.user;

/**
 * A request to pay out the user's balance: amount (cents), its status and when it was made (ms).
 */
public class CashoutRequest {

    private String id;
    private double amount;
    private String status;
    private long createdDate;

    public CashoutRequest() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
