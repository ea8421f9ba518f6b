/*
 * Records the outcome of one payment: its amount, a payment number, a payment date and the name of
 * the payment method, all held without checks or conversion.
 */
package com.torravex.model;

public final class F2fPayStatusEntity {

    /**
     * amount is a float, holding about seven significant digits. For example, setting 12345.67f
     * stores 12345.669921875, so sums or equality tests on currency values can be off by such
     * fractions.
     */
    private float amount;

    private String paymentNumber;

    private long paymentDate;

    private String payMethodName;


    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPaymentNumber() {
        return paymentNumber;
    }

    public void setPaymentNumber(String paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    public long getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(long paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }
}
