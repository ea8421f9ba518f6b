package com.torravex.model;

/**
 * A prepaid logistics card on offer: price is what it costs, amount the logistics credit it
 * adds to the wallet's logisticsCardAssets once its order is paid.
 */
public final class PrepaidCarEntity {
    private int id;
    private String name;
    private float price;
    private float amount;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
