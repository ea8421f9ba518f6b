/*
 * Holds one coupon's data as plain fields with getters and setters. Its state flags and dates are
 * separate values, none derived from another, and all are stored exactly as given. Until set, the
 * flags are false, the numbers are 0 and the strings are null.
 */
package com.torravex.model;

public final class CouponEntity {

    private int id;
    private String code;
    /**
     * A long, returned exactly as stored. The class never compares it against endDate.
     */
    private long beginDate;//优惠券生效的开始时间
    private long endDate;//优惠券生效的结束时间
    /**
     * priceValue and startPrice are floats while salesPrice is a double, so copying between them
     * may lose precision.
     */
    private float priceValue;
    private float startPrice;
    private String name;
    /**
     * isUsed, isActivate and isExpire are set independently. For example, isExpire is not worked
     * out from endDate and usedDate, so they can disagree.
     */
    private boolean isUsed;
    private boolean isActivate;//是否激活
    private boolean isExpire;
    private String introduction;
    /**
     * A separate field from isActivate despite the similar name, with its own accessors.
     */
    private boolean isActivity;
    /**
     * Just stored; no ordering of coupons by priority happens in this class.
     */
    private int priority;
    private double salesPrice;
    private long usedDate;//优惠券的使用时间
    private String termOfUse;//优惠券的使用说明

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final long getBeginDate() {
        return beginDate;
    }

    public final void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public final long getEndDate() {
        return endDate;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public final float getPriceValue() {
        return priceValue;
    }

    public final void setPriceValue(float priceValue) {
        this.priceValue = priceValue;
    }

    public final float getStartPrice() {
        return startPrice;
    }

    public final void setStartPrice(float startPrice) {
        this.startPrice = startPrice;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isUsed() {
        return isUsed;
    }

    public final void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public final boolean isActivate() {
        return isActivate;
    }

    public final void setActivate(boolean isActivate) {
        this.isActivate = isActivate;
    }

    public final boolean isExpire() {
        return isExpire;
    }

    public final void setExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }

    public final String getIntroduction() {
        return introduction;
    }

    public final void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public final boolean isActivity() {
        return isActivity;
    }

    public final void setActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final double getSalesPrice() {
        return salesPrice;
    }

    public final void setSalesPrice(double salesPrice) {
        this.salesPrice = salesPrice;
    }

    public final long getUsedDate() {
        return usedDate;
    }

    public final void setUsedDate(long usedDate) {
        this.usedDate = usedDate;
    }

    public final String getTermOfUse() {
        return termOfUse;
    }

    public final void setTermOfUse(String termOfUse) {
        this.termOfUse = termOfUse;
    }
}
