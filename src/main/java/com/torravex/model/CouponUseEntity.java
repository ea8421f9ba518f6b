/*
 * Holds the inputs of a coupon-use query: sender and receiver coordinates, a vehicle type, an
 * order type and an optional list of halfway entries. It has no logic beyond getters and setters.
 */
package com.torravex.model;

import java.util.List;

public final class CouponUseEntity {

    /**
     * Each point is an X and Y pair of doubles, 0.0 until set. No range check is made.
     */
    private double senderX;
    private double senderY;
    private double receiverX;
    private double receiverY;
    private int vehicleTypeId;
    private int orderType;

    /**
     * Null until setHalfways is called, and the getter returns this same list, not a copy.
     */
    private List<HalfWaysEntity> halfways;

    public final double getSenderX() {
        return senderX;
    }

    public final void setSenderX(double senderX) {
        this.senderX = senderX;
    }

    public final double getSenderY() {
        return senderY;
    }

    public final void setSenderY(double senderY) {
        this.senderY = senderY;
    }

    public final double getReceiverX() {
        return receiverX;
    }

    public final void setReceiverX(double receiverX) {
        this.receiverX = receiverX;
    }

    public final double getReceiverY() {
        return receiverY;
    }

    public final void setReceiverY(double receiverY) {
        this.receiverY = receiverY;
    }

    public final int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public final void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public final int getOrderType() {
        return orderType;
    }

    public final void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public final List<HalfWaysEntity> getHalfways() {
        return halfways;
    }

    public final void setHalfways(List<HalfWaysEntity> halfways) {
        this.halfways = halfways;
    }
}
