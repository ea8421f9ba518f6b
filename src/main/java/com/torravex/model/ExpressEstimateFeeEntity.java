/*
 * Holds three doubles, weightRate, volumeRate and startPrice, behind plain accessors; nothing here
 * computes a fee from them, and each reads 0.0 until set.
 */
package com.torravex.model;

public final class ExpressEstimateFeeEntity {

    private double weightRate;

    private double volumeRate;

    private double startPrice;

    public double getWeightRate() {
        return weightRate;
    }

    public void setWeightRate(double weightRate) {
        this.weightRate = weightRate;
    }

    public double getVolumeRate() {
        return volumeRate;
    }

    public void setVolumeRate(double volumeRate) {
        this.volumeRate = volumeRate;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }
}
