/*
 * Describes one freight option: a service type id and name, two expiry-period strings, weight and
 * volume rates, and a fee. It is a mutable holder whose getters return exactly what the setters
 * stored. The strings are null and the numbers 0 until assigned, and the expiry periods are kept
 * as text with no parsing.
 */
package com.torravex.model;

public final class ExpressFreightEntity {

    private int serviceTypeId;

    private String serviceTypeName;

    private String slfExpiryPeriod;

    private String dlyExpiryPeriod;

    private double weightRate;

    private double volumeRate;

    /**
     * fee is stored as given; it is not recomputed from weightRate or volumeRate when either of
     * them changes.
     */
    private double fee;

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getSlfExpiryPeriod() {
        return slfExpiryPeriod;
    }

    public void setSlfExpiryPeriod(String slfExpiryPeriod) {
        this.slfExpiryPeriod = slfExpiryPeriod;
    }

    public String getDlyExpiryPeriod() {
        return dlyExpiryPeriod;
    }

    public void setDlyExpiryPeriod(String dlyExpiryPeriod) {
        this.dlyExpiryPeriod = dlyExpiryPeriod;
    }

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

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }
}
