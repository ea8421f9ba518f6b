/*
 * Holds one insurance order as a mutable holder: identity and order number, order time, status and
 * type codes, premium, coverage and related amounts, content and applicant, area type, and who
 * created or last changed it and when. No method validates a value or derives one field from
 * another. Every getter returns what its setter last stored, or the Java default when nothing was
 * set.
 */
package com.torravex.model;

public final class InsuranceOrderEntity {


    private int id;


    /**
     * The field and its accessors keep the spelling orderNummber, so any mapping by name must use
     * that exact spelling.
     */
    private String orderNummber;


    private long orderTime;


    /**
     * orderStatus, orderType, paymentStatus and areaType are bare ints with no constants or range
     * checks here; any int is accepted, and 0 is also the unset value.
     */
    private int orderStatus;


    private int orderType;


    private double premium;


    private double coverage;


    private String content;


    private int paymentStatus;


    private String applicant;


    /**
     * settleRates, premium, coverage and insuranceAmount are independent doubles. No method
     * multiplies a rate by an amount, so changing one never updates the others.
     */
    private double settleRates;


    private double insuranceAmount;


    private int areaType;


    /**
     * createdBy, createdDate, modifiedBy and modifiedDate change only through their setters;
     * nothing stamps them when other fields are modified.
     */
    private int createdBy;


    private long createdDate;


    private int modifiedBy;


    private long modifiedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNummber() {
        return orderNummber;
    }

    public void setOrderNummber(String orderNummber) {
        this.orderNummber = orderNummber;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public double getPremium() {
        return premium;
    }

    public void setPremium(double premium) {
        this.premium = premium;
    }

    public double getCoverage() {
        return coverage;
    }

    public void setCoverage(double coverage) {
        this.coverage = coverage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public double getSettleRates() {
        return settleRates;
    }

    public void setSettleRates(double settleRates) {
        this.settleRates = settleRates;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
