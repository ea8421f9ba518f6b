/*
 * Holds cash-withdrawal figures and their text as plain fields. Amounts, fees and rate are floats
 * that the class stores without rounding or checks.
 */
package com.torravex.model;

public final class CashInfoEntity {
    private String description;
    /**
     * As a binary float, a value such as 0.1 is not exact, and the class applies no rounding.
     */
    private float minAmount;
    private float maxEncashAmount;
    private float curEncashAmount;
    private float curEncashFee;
    /**
     * The rate is stored alongside the fee fields, but no fee is computed from it here; each value
     * is set on its own.
     */
    private float encashRate;
    private float maxEncashFee;
    /**
     * A plain string, kept apart from description, and neither is checked.
     */
    private String descriptionURL;
    private String illustrate;

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final float getMinAmount() {
        return minAmount;
    }

    public final void setMinAmount(float minAmount) {
        this.minAmount = minAmount;
    }

    public final float getMaxEncashAmount() {
        return maxEncashAmount;
    }

    public final void setMaxEncashAmount(float maxEncashAmount) {
        this.maxEncashAmount = maxEncashAmount;
    }

    public final float getCurEncashAmount() {
        return curEncashAmount;
    }

    public final void setCurEncashAmount(float curEncashAmount) {
        this.curEncashAmount = curEncashAmount;
    }

    public final float getCurEncashFee() {
        return curEncashFee;
    }

    public final void setCurEncashFee(float curEncashFee) {
        this.curEncashFee = curEncashFee;
    }

    public final float getEncashRate() {
        return encashRate;
    }

    public final void setEncashRate(float encashRate) {
        this.encashRate = encashRate;
    }

    public final float getMaxEncashFee() {
        return maxEncashFee;
    }

    public final void setMaxEncashFee(float maxEncashFee) {
        this.maxEncashFee = maxEncashFee;
    }

    public final String getDescriptionURL() {
        return descriptionURL;
    }

    public final void setDescriptionURL(String descriptionURL) {
        this.descriptionURL = descriptionURL;
    }

    public final String getIllustrate() {
        return illustrate;
    }

    public final void setIllustrate(String illustrate) {
        this.illustrate = illustrate;
    }
}
