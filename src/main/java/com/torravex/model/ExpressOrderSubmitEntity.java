/*
 * Carries the choices sent when submitting an existing express order, identified by
 * expressOrderId, together with insurance, receipt, delivery, content, applicant and coupon
 * values. Several of these mirror fields of ExpressCreatOrderEntity, but the two classes share no
 * code, and values are copied between them only if a caller does so. Every accessor is a plain get
 * or set with no checks.
 */
package com.torravex.model;

public final class ExpressOrderSubmitEntity {

    private int expressOrderId;

    private boolean buyInsurance;

    /**
     * insuranceFee and insuranceAmount are separate doubles, and neither is derived from
     * buyInsurance or from each other here; both stay 0.0 when unset.
     */
    private double insuranceFee;

    private double insuranceAmount;

    private boolean carryReceipt;

    private boolean needDelivery;

    private String content;

    private String applicant;

    private String couponCode;

    public int getExpressOrderId() {
        return expressOrderId;
    }

    public void setExpressOrderId(int expressOrderId) {
        this.expressOrderId = expressOrderId;
    }

    public boolean getBuyInsurance() {
        return buyInsurance;
    }

    public void setBuyInsurance(boolean buyInsurance) {
        this.buyInsurance = buyInsurance;
    }

    public double getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(double insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public boolean getCarryReceipt() {
        return carryReceipt;
    }

    public void setCarryReceipt(boolean carryReceipt) {
        this.carryReceipt = carryReceipt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public boolean getNeedDelivery() {
        return needDelivery;
    }

    public void setNeedDelivery(boolean needDelivery) {
        this.needDelivery = needDelivery;
    }
}
