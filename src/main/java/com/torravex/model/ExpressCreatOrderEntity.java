/*
 * Gathers the inputs for creating an express order as a mutable holder: receiver details, goods,
 * service and payment choices, optional collect-on-delivery, receipt, delivery and insurance
 * options, and a coupon code. Each field is stored exactly as passed and returned unchanged by its
 * getter. No method checks a value or ties one field to another. Until set, the strings are null,
 * the ints 0, the doubles 0.0 and the flags false.
 */
package com.torravex.model;

public final class ExpressCreatOrderEntity {

    /**
     * 收货地址
     */
    private String receiverAddress;

    /**
     * 收货人手机号
     */
    private String receiverPhone;

    /**
     * 紧急联系电话
     */
    private String receiverContact;

    /**
     * 地址行政区域ID
     */
    private int receiverDistrictId;

    /**
     * 物品描述
     */
    private String goodsDesc;

    /**
     * 物品件数
     */
    private int goodsAmount;

    /**
     * 快递类型
     */
    private int serviceTypeId;

    /**
     * 支付类型
     */
    private int paymentType;

    /**
     * 代收货款
     */
    private boolean needCod;

    /**
     * 代收货款金额
     */
    private double codAmount;

    /**
     * 带回发票
     */
    private boolean carryReceipt;

    /**
     * 需要派送
     */
    private boolean needDelivery;

    /**
     * 投保
     */
    private boolean buyInsurance;

    /**
     * 优惠码
     */
    private String couponCode;

    /**
     * 投保人
     */
    private String applicant;

    /**
     * 物品名称
     */
    private String content;

    /**
     * 承保额
     */
    private double coverage;

    /**
     * 配送点ID
     */
    private String distributionSiteId;

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverContact() {
        return receiverContact;
    }

    public void setReceiverContact(String receiverContact) {
        this.receiverContact = receiverContact;
    }

    /**
     * receiverDistrictId is an int that reads 0 when unset, while distributionSiteId is a String
     * that reads null, so the two ids need different empty checks.
     */
    public int getReceiverDistrictId() {
        return receiverDistrictId;
    }

    public void setReceiverDistrictId(int receiverDistrictId) {
        this.receiverDistrictId = receiverDistrictId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Boolean accessors here use the get prefix rather than is, which JavaBeans naming also
     * accepts for boolean properties. The same holds for carryReceipt, needDelivery and
     * buyInsurance.
     */
    public boolean getNeedCod() {
        return needCod;
    }

    public void setNeedCod(boolean needCod) {
        this.needCod = needCod;
    }

    /**
     * Stored independently of needCod: setting an amount does not turn the flag on, and clearing
     * the flag leaves any earlier amount in place.
     */
    public double getCodAmount() {
        return codAmount;
    }

    public void setCodAmount(double codAmount) {
        this.codAmount = codAmount;
    }

    public boolean getCarryReceipt() {
        return carryReceipt;
    }

    public void setCarryReceipt(boolean carryReceipt) {
        this.carryReceipt = carryReceipt;
    }

    public boolean getNeedDelivery() {
        return needDelivery;
    }

    public void setNeedDelivery(boolean needDelivery) {
        this.needDelivery = needDelivery;
    }

    public boolean getBuyInsurance() {
        return buyInsurance;
    }

    public void setBuyInsurance(boolean buyInsurance) {
        this.buyInsurance = buyInsurance;
    }


    /**
     * Returned as given, with no lookup against any coupon; null when no code was set.
     */
    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * coverage is kept apart from buyInsurance and applicant, so a nonzero coverage can sit beside
     * a false flag if callers set it that way.
     */
    public double getCoverage() {
        return coverage;
    }

    public void setCoverage(double coverage) {
        this.coverage = coverage;
    }

    public String getDistributionSiteId() {
        return distributionSiteId;
    }

    public void setDistributionSiteId(String distributionSiteId) {
        this.distributionSiteId = distributionSiteId;
    }
}
