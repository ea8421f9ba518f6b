/*
 * Request body for adjusting an order's price: a reason code, the new amounts and the delivery
 * part, with plain accessors.
 */
package com.torravex.model;

/**
 * Body of an order price adjustment.
 */
public final class OrderUpateParam {
    private int reasonType;
    /**
     * Primitive floats, unlike OrderParam's Float fields, so an amount never set reads as 0.0
     * rather than null.
     */
    private float total;
    private float deposit;
    private OrderEntity.DeliveryOrdernEntity deliveryOrdern;

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getDeposit() {
        return deposit;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public OrderEntity.DeliveryOrdernEntity getDeliveryOrdern() {
        return deliveryOrdern;
    }

    public void setDeliveryOrdern(OrderEntity.DeliveryOrdernEntity deliveryOrdern) {
        this.deliveryOrdern = deliveryOrdern;
    }
}
