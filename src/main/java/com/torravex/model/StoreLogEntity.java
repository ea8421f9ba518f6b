/*
 * Holds one order line of a store log: order id and code, the order date as text, a quantity and a
 * numeric status, each with a plain getter and setter.
 */
package com.torravex.model;

/**
 * One store order log line. status -1 cancelled, 1 applied, 2 picking, 3 out of store.
 */
public final class StoreLogEntity {
    private int orderId;
    private String orderCode;
    private String orderDate;
    private int quantity;
    /**
     * Any int is accepted and nothing here maps it to a name; an unset status reads as 0.
     */
    private int status;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
