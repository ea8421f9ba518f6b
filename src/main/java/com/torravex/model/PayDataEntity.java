package com.torravex.model;

/**
 * payData and neededPay are set independently, so payData may hold a value or null whatever
 * neededPay says.
 */
public final class PayDataEntity {
    private String payData;
    private boolean neededPay;

    /**
     * @return the payData
     */
    public final String getPayData() {
        return payData;
    }

    /**
     * @param payData the payData to set
     */
    public final void setPayData(final String payData) {
        this.payData = payData;
    }

    /**
     * @return the neededPay
     */
    public final boolean getNeededPay() {
        return neededPay;
    }

    /**
     * @param neededPay the neededPay to set
     */
    public final void setNeededPay(final boolean neededPay) {
        this.neededPay = neededPay;
    }
}
