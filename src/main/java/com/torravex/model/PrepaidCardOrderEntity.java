package com.torravex.model;

/**
 * The order created for a prepaid card; id is what the cashier pays (payment type
 * GHB_LOGISTICS_CARD).
 */
public final class PrepaidCardOrderEntity {
    private int id;
    private String orderNo;
    private float amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
