package com.torravex.model;

/**
 * The name and ID card number already known for the account's transactions.
 */
public final class TransInfoEntity {
    private String transName;
    private String transIdCard;

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public String getTransIdCard() {
        return transIdCard;
    }

    public void setTransIdCard(String transIdCard) {
        this.transIdCard = transIdCard;
    }
}
