/*
 * Holds one express order: receiver details, goods, service, status codes, payment figures and the
 * two addresses, all plain fields with a getter and setter each and no logic. The nested
 * DistributionSiteEntity is declared here, but no field of the order refers to it, so a site is
 * held apart from any order. Money amounts are doubles. Status, payment type and payment status
 * are bare ints whose meanings are not set out in this class.
 */
package com.torravex.model;

/**
 * An express (small parcel) order. expressOrderTime is in milliseconds.
 */
public class ExpressOrderEntity {

    /**
     * A distribution site an express order can be handed in at.
     */
    public static class DistributionSiteEntity {

        /**
         * A site's id, name and single-string address, each set on its own and not linked to an
         * order field.
         */
        private int id;
        private String name;
        private String address;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    private int id;
    private String receiverContact;
    private String receiverPhone;
    private String goodsDesc;
    /**
     * A whole-number count, unlike the money fields below, which are doubles.
     */
    private int goodsAmount;
    private String serviceTypeName;
    /**
     * A double like the other money fields; it is not added into freightAmount or paymentAmount
     * here.
     */
    private double insuranceFee;
    /**
     * A long, so millisecond values past the int range fit; 0 when never set, which is the epoch
     * rather than a missing time.
     */
    private long expressOrderTime;
    /**
     * Three separate int codes; the class neither checks them nor ties status to paymentType or
     * paymentStatus.
     */
    private int status;
    private int paymentType;
    private int paymentStatus;
    /**
     * Money values are doubles, so sums can carry binary rounding (0.1 + 0.2 gives
     * 0.30000000000000004) and need rounding to cents before display or comparison.
     */
    private double freightAmount;
    private double paymentAmount;
    /**
     * Stored apart from paymentAmount and freightAmount; nothing here computes any one of them
     * from the others.
     */
    private double codAmount;
    /**
     * Both addresses are single strings; the receiver's contact and phone sit in their own fields
     * above.
     */
    private String senderAddress;
    private String receiverAddress;

    public long getExpressOrderTime() {
        return expressOrderTime;
    }

    public void setExpressOrderTime(long expressOrderTime) {
        this.expressOrderTime = expressOrderTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public double getFreightAmount() {
        return freightAmount;
    }

    public void setFreightAmount(double freightAmount) {
        this.freightAmount = freightAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public double getCodAmount() {
        return codAmount;
    }

    public void setCodAmount(double codAmount) {
        this.codAmount = codAmount;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceiverContact() {
        return receiverContact;
    }

    public void setReceiverContact(String receiverContact) {
        this.receiverContact = receiverContact;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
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

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public double getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(double insuranceFee) {
        this.insuranceFee = insuranceFee;
    }
}
