/*
 * Holds one insurance quote as five independent values with plain getters and setters and no
 * arithmetic.
 */
package com.torravex.model;

/**
 * An insurance quote: the insured amount, the fee, the discounted fee and the insured name.
 */
public class InsuranceEntity {

    private double amount;
    private double fee;
    /**
     * Kept beside fee rather than derived from it, and nothing checks it is not above fee. The
     * discount is fee minus this value: 10.0 and 8.5 give 1.5.
     */
    private double preferentialFee;
    /**
     * Free text stored as set, null until set.
     */
    private String promotionDesc;
    private String name;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getPreferentialFee() {
        return preferentialFee;
    }

    public void setPreferentialFee(double preferentialFee) {
        this.preferentialFee = preferentialFee;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
