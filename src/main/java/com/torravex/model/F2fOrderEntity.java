/*
 * Models one face-to-face order as an order time plus two parts, each a nested final class: a
 * delivery note with images, and a payment record. All levels are plain beans, so either part
 * stays null until it is set and must be checked before it is read.
 */
package com.torravex.model;

import java.util.List;

/**
 * One face-to-face order. orderTime is in milliseconds since the epoch.
 */
public final class F2fOrderEntity {
    /**
     * The delivery part: a description and a list of uploaded images. The list is the reference
     * that was passed in, not a copy, and it is null until set.
     */
    public static final class DeliveryOrdernEntity {
        private String description;
        private List<UploadImageEntity> listOfDeliveryOrdernImage;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<UploadImageEntity> getListOfDeliveryOrdernImage() {
            return listOfDeliveryOrdernImage;
        }

        public void setListOfDeliveryOrdernImage(List<UploadImageEntity> listOfDeliveryOrdernImage) {
            this.listOfDeliveryOrdernImage = listOfDeliveryOrdernImage;
        }
    }

    /**
     * The amount is a float, as in F2fPayStatusEntity.
     */
    public static final class PaymentEntity {
        /**
         * A float keeps about seven significant decimal digits, so large amounts lose cents:
         * 1234567.89f is stored as 1234567.875 and prints as 1234567.9.
         */
        private float amount;
        /**
         * The method name and payment number are strings stored as given, with no format checks.
         */
        private String payMethodName;
        private String paymentNumber;

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getPayMethodName() {
            return payMethodName;
        }

        public void setPayMethodName(String payMethodName) {
            this.payMethodName = payMethodName;
        }

        public String getPaymentNumber() {
            return paymentNumber;
        }

        public void setPaymentNumber(String paymentNumber) {
            this.paymentNumber = paymentNumber;
        }
    }

    /**
     * 0 when never set, which reads as the epoch itself rather than as a missing time.
     */
    private long orderTime;
    private DeliveryOrdernEntity deliveryOrdern;
    private PaymentEntity payment;

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public DeliveryOrdernEntity getDeliveryOrdern() {
        return deliveryOrdern;
    }

    public void setDeliveryOrdern(DeliveryOrdernEntity deliveryOrdern) {
        this.deliveryOrdern = deliveryOrdern;
    }

    public PaymentEntity getPayment() {
        return payment;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }
}
