/*
 * Describes one coupon code and, nested in it, the coupon it belongs to, as plain mutable holders
 * with no logic. Every getter returns exactly what its setter last stored, or the Java default (0,
 * false or null) when nothing was set. As a result, a zero date or a false flag cannot be told
 * apart from a field that was never filled. The code and its coupon are linked only through the
 * coupon reference. Nothing here keeps couponId in step with the coupon's own id, so callers that
 * read both must set both.
 */
package com.torravex.model;

public final class ExpressCouponCodeEntity {

    private int id;

    private String code;

    /**
     * Flag fields keep an is prefix while their accessors drop it, so JavaBeans introspection
     * names this property used, whereas field-based mapping sees isUsed. The same split applies to
     * isActivate, isAssign, isExchanging and isExpired.
     */
    private boolean isUsed;

    /**
     * The long date fields carry no unit or conversion here: whatever scale is stored is returned
     * unchanged, and 0 is also the value when unset.
     */
    private long usedDate;

    /**
     * Typed as Object, so couponId and memberId accept any value, such as a boxed number or a
     * string, and callers must cast what they read back.
     */
    private Object couponId;

    private Object memberId;

    private boolean isActivate;

    private long activateDate;

    private long expiredDate;

    /**
     * Held by reference: getCoupon returns the same CouponEntity that was set, so changes made
     * through either holder are visible to the other.
     */
    private CouponEntity coupon;

    private int shopId;

    private boolean isAssign;

    private boolean isExchanging;

    /**
     * Stored apart from expiredDate; nothing here compares the date with a clock to update this
     * flag.
     */
    private boolean isExpired;

    /**
     * Stays 0 until setOrderId is called, and nothing links it to isUsed or usedDate.
     */
    private int orderId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    public long getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(long usedDate) {
        this.usedDate = usedDate;
    }

    public Object getCouponId() {
        return couponId;
    }

    public void setCouponId(Object couponId) {
        this.couponId = couponId;
    }

    public Object getMemberId() {
        return memberId;
    }

    public void setMemberId(Object memberId) {
        this.memberId = memberId;
    }

    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean activate) {
        isActivate = activate;
    }

    public long getActivateDate() {
        return activateDate;
    }

    public void setActivateDate(long activateDate) {
        this.activateDate = activateDate;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public CouponEntity getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponEntity coupon) {
        this.coupon = coupon;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public boolean isAssign() {
        return isAssign;
    }

    public void setAssign(boolean assign) {
        isAssign = assign;
    }
    public boolean isExchanging() {
        return isExchanging;
    }

    public void setExchanging(boolean exchanging) {
        isExchanging = exchanging;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Static nested class, so instances are built without an enclosing ExpressCouponCodeEntity,
     * and one instance can be set on several codes at once.
     */
    public static final class CouponEntity {

        private int id;

        private long beginDate;

        private long endDate;

        private String introduction;

        private boolean isEnabled;

        private boolean isExchange;

        private String name;

        /**
         * point and priceOperator are Object as well, so their values pass through uninterpreted
         * and must be cast by whoever reads them.
         */
        private Object point;

        private String prefix;

        private Object priceOperator;

        /**
         * priceValue is a double while startPrice is an int, so a fractional threshold has to be
         * converted before it can be stored in startPrice. No method here combines the two.
         */
        private double priceValue;

        private int startPrice;

        private String termOfUse;

        /**
         * validDate is an int, unlike the long beginDate and endDate, and nothing derives it from
         * them or them from it.
         */
        private int validDate;

        /**
         * maxAmount and assignedAmount are Object, so no arithmetic or comparison between them
         * happens here. A caller comparing them must first cast both to a common numeric type.
         */
        private Object maxAmount;

        private Object assignedAmount;
        private boolean isActivity;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(long beginDate) {
            this.beginDate = beginDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public boolean isExchange() {
            return isExchange;
        }

        public void setExchange(boolean exchange) {
            isExchange = exchange;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getPoint() {
            return point;
        }

        public void setPoint(Object point) {
            this.point = point;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public Object getPriceOperator() {
            return priceOperator;
        }

        public void setPriceOperator(Object priceOperator) {
            this.priceOperator = priceOperator;
        }

        public double getPriceValue() {
            return priceValue;
        }

        public void setPriceValue(double priceValue) {
            this.priceValue = priceValue;
        }

        public int getStartPrice() {
            return startPrice;
        }

        public void setStartPrice(int startPrice) {
            this.startPrice = startPrice;
        }

        public String getTermOfUse() {
            return termOfUse;
        }

        public void setTermOfUse(String termOfUse) {
            this.termOfUse = termOfUse;
        }

        public int getValidDate() {
            return validDate;
        }

        public void setValidDate(int validDate) {
            this.validDate = validDate;
        }

        public Object getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(Object maxAmount) {
            this.maxAmount = maxAmount;
        }

        public Object getAssignedAmount() {
            return assignedAmount;
        }

        public void setAssignedAmount(Object assignedAmount) {
            this.assignedAmount = assignedAmount;
        }

        public boolean isActivity() {
            return isActivity;
        }

        public void setActivity(boolean activity) {
            isActivity = activity;
        }
    }
}
