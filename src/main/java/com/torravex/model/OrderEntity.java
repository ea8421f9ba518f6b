/*
 * Models a pay-and-deliver order. The outer class carries identity, status, consignee and money
 * fields, and a nested DeliveryOrdernEntity holds the goods, address, district, coordinates and a
 * list of OrderImageEntity pictures. OrderParam and OrderUpateParam reuse the same
 * DeliveryOrdernEntity type, so changing its fields also changes the bodies used to create and
 * adjust orders. Every member is a plain accessor without validation.
 */
package com.torravex.model;

import java.util.List;

/**
 * One pay-and-deliver order. orderTime is in milliseconds since the epoch.
 */
public final class OrderEntity {
    /**
     * Delivery part of an order; references stay null and numbers 0 until set, so listOfOrderImage
     * can be null rather than empty and must be null-checked before iterating.
     */
    public static final class DeliveryOrdernEntity {
        private String goods;
        private String desc;
        private String address;
        private int districtId;
        /**
         * Latitude is declared before longitude here, while LogisticsHalfWaysEntity uses x for
         * longitude and y for latitude; copy between them by meaning, not by position.
         */
        private double latitude;
        private double longitude;
        private List<OrderImageEntity> listOfOrderImage;

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getDistrictId() {
            return districtId;
        }

        public void setDistrictId(int districtId) {
            this.districtId = districtId;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public List<OrderImageEntity> getListOfOrderImage() {
            return listOfOrderImage;
        }

        public void setListOfOrderImage(List<OrderImageEntity> listOfOrderImage) {
            this.listOfOrderImage = listOfOrderImage;
        }
    }

    /**
     * Same fields as UploadImageEntity, so the two convert into each other through Gson.
     */
    public static final class OrderImageEntity {
        /**
         * Gson matches fields by name, so each of these four must keep the same name as its
         * counterpart in UploadImageEntity, or that value is silently dropped in the conversion.
         */
        private String source;
        private String thumbnail;
        private String medium;
        private String large;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getMedium() {
            return medium;
        }

        public void setMedium(String medium) {
            this.medium = medium;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }

    private int id;
    private int status;
    private String orderNum;
    private long orderTime;
    private String consigneeName;
    private String consigneeMobile;
    private String consigneeAddress;
    /**
     * Money is kept as float, which cannot hold most decimal amounts exactly: 0.1f is stored as
     * about 0.100000001, so format with two decimals for display and avoid comparing sums with ==.
     */
    private float total;
    private float deposit;
    private float balance;
    private float fee;
    /**
     * discount and fee are plain floats with no sign rule, and nothing in this class ties total to
     * deposit plus balance.
     */
    private float discount;
    /**
     * Null until set, so code reading getDeliveryOrdern().getAddress() must check for null first.
     */
    private DeliveryOrdernEntity deliveryOrdern;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeMobile() {
        return consigneeMobile;
    }

    public void setConsigneeMobile(String consigneeMobile) {
        this.consigneeMobile = consigneeMobile;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getDeposit() {
        return deposit;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public DeliveryOrdernEntity getDeliveryOrdern() {
        return deliveryOrdern;
    }

    public void setDeliveryOrdern(DeliveryOrdernEntity deliveryOrdern) {
        this.deliveryOrdern = deliveryOrdern;
    }
}
