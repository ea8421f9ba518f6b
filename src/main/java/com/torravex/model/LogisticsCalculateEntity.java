/*
 * Holds the figures of one logistics calculation: a total amount, a freight figure named
 * zptFreight, a distance, a coupon amount, a car type string and a night service fee. All of these
 * are stored and returned as given, and the numbers read 0.0 until set.
 */
package com.torravex.model;

public final class LogisticsCalculateEntity {

    /**
     * amount is not computed from zptFreight, couponAmount or nightServiceFee here; each of the
     * five doubles holds exactly what its setter received.
     */
    private double amount;

    private double zptFreight;

    private double dist;

    private double couponAmount;

    private String carType;

    private double nightServiceFee;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getZptFreight() {
        return zptFreight;
    }

    public void setZptFreight(double zptFreight) {
        this.zptFreight = zptFreight;
    }

    public double getDist() {
        return dist;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public double getNightServiceFee() {
        return nightServiceFee;
    }

    public void setNightServiceFee(double nightServiceFee) {
        this.nightServiceFee = nightServiceFee;
    }
}
