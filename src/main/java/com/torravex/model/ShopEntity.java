/*
 * Models the seller's shop: identity, display images and notice, several contact and address
 * fields, category ids, the pay-and-deliver flag, and a nested ShopExtEntity with the shop's
 * coordinates. A second nested type, OpenApplyEntity, records an application to open
 * pay-and-deliver: a result, a status, two dates and a failure reason, with named constants for
 * the result and status codes. Every member is a plain accessor without validation.
 */
package com.torravex.model;

import java.util.Date;

/**
 * The seller's shop. isPaygo is 1 when pay-and-deliver is open.
 */
public final class ShopEntity {
    /**
     * Coordinates are kept apart from the main fields; shopExt is null until set, so check
     * getShopExt() for null before reading longitude or latitude.
     */
    public static final class ShopExtEntity {
        private double longitude;
        private double latitude;

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }

    /**
     * The pay-and-deliver opening application of a shop.
     * The constant values are not known from the server; they follow the audit statuses
     * (0 submitted, 5 accepted, 20 passed, -3 rejected).
     */
    public static final class OpenApplyEntity {
        /**
         * result and status use separate code sets; result 0, its default, matches neither
         * RESULT_SUCCESS nor RESULT_FAILED.
         */
        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_FAILED = 2;

        /**
         * STATUS_NONEPAYGO and STATUS_CLOSE add two more negative codes beyond the audit statuses.
         */
        public static final int STATUS_NONEPAYGO = -2;
        public static final int STATUS_CLOSE = -1;
        public static final int STATUS_WEB = 0;
        public static final int STATUS_ACCEPT = 5;
        public static final int STATUS_FAILED = -3;
        public static final int STATUS_SUCCESS = 20;

        private int result;
        /**
         * Defaults to 0, the same as STATUS_WEB, so an application whose status was never set
         * cannot be told apart from a submitted one.
         */
        private int status;
        /**
         * Unlike the long millisecond times of other models, these are java.util.Date objects; the
         * getters hand out the stored instance, so changing the returned Date changes this entity
         * too.
         */
        private Date createDate;
        private Date acceptDate;
        private String failReason;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Date createDate) {
            this.createDate = createDate;
        }

        public Date getAcceptDate() {
            return acceptDate;
        }

        public void setAcceptDate(Date acceptDate) {
            this.acceptDate = acceptDate;
        }

        public String getFailReason() {
            return failReason;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }
    }

    private int id;
    private String name;
    private String logo;
    private String banner;
    private String notice;
    /**
     * mobile, contactMobile and contactPhone are three separate Strings, with nothing here linking
     * or checking them.
     */
    private String mobile;
    private String contacts;
    private String contactMobile;
    private String contactPhone;
    private String address;
    private String fullAddress;
    private String cityName;
    private String marketName;
    /**
     * industryCategoryId and mainCategoryId are ints defaulting to 0, and only the main category
     * also has a name field.
     */
    private int industryCategoryId;
    private int mainCategoryId;
    private String mainCategoryName;
    /**
     * An int rather than a boolean; the default 0 when never set does not read as open, so test it
     * with == 1.
     */
    private int isPaygo;
    private ShopExtEntity shopExt;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public int getIndustryCategoryId() {
        return industryCategoryId;
    }

    public void setIndustryCategoryId(int industryCategoryId) {
        this.industryCategoryId = industryCategoryId;
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(int mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public String getMainCategoryName() {
        return mainCategoryName;
    }

    public void setMainCategoryName(String mainCategoryName) {
        this.mainCategoryName = mainCategoryName;
    }

    public int getIsPaygo() {
        return isPaygo;
    }

    public void setIsPaygo(int isPaygo) {
        this.isPaygo = isPaygo;
    }

    public ShopExtEntity getShopExt() {
        return shopExt;
    }

    public void setShopExt(ShopExtEntity shopExt) {
        this.shopExt = shopExt;
    }
}
