package com.torravex.model;

import java.util.List;

/**
 * Mutable holder for one logistics order. Every setter stores its argument as given, with no
 * range, null or cross-field checks, so any rule between fields has to be kept by the code that
 * fills it. A new instance starts with zero numbers, a false flag and null references, except for
 * the two street fields and type, which have their own defaults.
 */
public final class LogisticsOrderEntity {

    /**
     * Static nested, so a comment can be built without an enclosing order. An order reaches it
     * only through its comments field.
     */
    public final static class CommentEntity {

        private int id;
        private int logisticsOrderId;
        /**
         * The four star values are plain ints with no bound here. Nothing keeps stars in line with
         * the speed, service and profession ratings.
         */
        private int stars;
        private int speedStars;
        private int serviceStars;
        private int professionStars;
        private String comment;
        /**
         * Null until set. The getter returns the same list reference that was stored, so changes
         * made through either side show up here.
         */
        private List<LogisticsTagEntity> listOfLogisticsTag;

        /**
         * @return the id
         */
        public final int getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public final void setId(final int id) {
            this.id = id;
        }

        /**
         * @return the logisticsOrderId
         */
        public final int getLogisticsOrderId() {
            return logisticsOrderId;
        }

        /**
         * @param logisticsOrderId the logisticsOrderId to set
         */
        public final void setLogisticsOrderId(final int logisticsOrderId) {
            this.logisticsOrderId = logisticsOrderId;
        }

        public final int getStars() {
            return stars;
        }

        public final void setStars(int stars) {
            this.stars = stars;
        }

        /**
         * @return the speedStars
         */
        public final int getSpeedStars() {
            return speedStars;
        }

        /**
         * @param speedStars the speedStars to set
         */
        public final void setSpeedStars(final int speedStars) {
            this.speedStars = speedStars;
        }

        /**
         * @return the serviceStars
         */
        public final int getServiceStars() {
            return serviceStars;
        }

        /**
         * @param serviceStars the serviceStars to set
         */
        public final void setServiceStars(final int serviceStars) {
            this.serviceStars = serviceStars;
        }

        /**
         * @return the professionStars
         */
        public final int getProfessionStars() {
            return professionStars;
        }

        /**
         * @param professionStars the professionStars to set
         */
        public final void setProfessionStars(final int professionStars) {
            this.professionStars = professionStars;
        }

        /**
         * @return the comment
         */
        public final String getComment() {
            return comment;
        }

        /**
         * @param comment the comment to set
         */
        public final void setComment(final String comment) {
            this.comment = comment;
        }

        /**
         * @return the listOfLogisticsTag
         */
        public final List<LogisticsTagEntity> getListOfLogisticsTag() {
            return listOfLogisticsTag;
        }

        /**
         * @param listOfLogisticsTag the listOfLogisticsTag to set
         */
        public final void setListOfLogisticsTag(final List<LogisticsTagEntity> listOfLogisticsTag) {
            this.listOfLogisticsTag = listOfLogisticsTag;
        }
    }

    /**
     * Static nested like CommentEntity. Its id, tag and stars are independent and unchecked.
     */
    public final static class LogisticsTagEntity {
        private int id;
        private String tag;
        private int stars;

        /**
         * @return the id
         */
        public final int getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public final void setId(final int id) {
            this.id = id;
        }

        /**
         * @return the tag
         */
        public final String getTag() {
            return tag;
        }

        /**
         * @param tag the tag to set
         */
        public final void setTag(final String tag) {
            this.tag = tag;
        }

        /**
         * @return the stars
         */
        public final int getStars() {
            return stars;
        }

        /**
         * @param stars the stars to set
         */
        public final void setStars(final int stars) {
            this.stars = stars;
        }
    }

    private int id;
    private String logisticsOrderNum;
    /**
     * logisticsOrderTime and bookingTime are kept as strings, while the other times (modifiedDate,
     * expireAt, the delivery times, curServerDate) are longs. This class never parses or converts
     * between them.
     */
    private String logisticsOrderTime;
    private String mobile;
    private String name;
    private long modifiedDate;
    private int status;
    private int sourceType;
    private long expireAt;

    private String senderSiteName;
    private String senderAddressName;
    /**
     * Coordinates are stored as plain doubles with no bounds or conversion here, and X and Y are
     * never swapped or checked. The receiver pair below works the same way.
     */
    private double senderX;
    private double senderY;
    private String senderPhone;
    private String senderContact;
    /**
     * Starts as an empty string rather than null, unlike the other sender text fields. The setter
     * still accepts null and stores it.
     */
    private String senderStreet = "";

    /**
     * Same empty-string default as senderStreet. The receiver site, address, phone and contact
     * fields start as null.
     */
    private String receiverStreet = "";
    private String receiverSiteName;
    private String receiverAddressName;
    private double receiverX;
    private double receiverY;
    private String receiverPhone;
    private String receiverContact;

    private String goodsDesc;
    private double expectedMileage;
    private double actualMileage;
    private String mileageUnit;
    /**
     * Each money value is set on its own. Nothing here derives amount, expectedAmount,
     * actualAmount or paymentAmount from startAmount, the fees, discount or couponValue, so a
     * change to one leaves the others as they were.
     */
    private double amount;
    private double expectedAmount;
    private double actualAmount;
    private double startAmount;
    private double nightServiceFee;
    private double discount;

    private String carTypeName;
    private String driverName;
    private String driverIcon;
    private String driverPhone;
    private String driverOrganization;
    private String vehiclePlateNo;
    private String vehicleColor;

    private int paymentType;
    private int paymentStatus;
    private double paymentAmount;
    private String paymentMethod;
    /**
     * The accessors are isBooking() and setBooking(), so the bean property named by them is
     * "booking", while the field is named isBooking.
     */
    private boolean isBooking;
    private String bookingTime;

    private int insuranceStatus;
    private double waitingCost;
    private double waitingTime;
    private double totalTime;
    private double insuranceAmount;
    private double insuranceCoverage;
    private int insurancePaymentStatus;

    /**
     * Null until set. The same CommentEntity instance is stored and returned, so edits to it after
     * setComments are visible through this order.
     */
    private CommentEntity comments;
    /**
     * Null until set, and held by reference like the other lists.
     */
    private List<String> additionalRequests;
    private String couponCode;
    private String couponName;
    private double couponValue;
    private int vehicleTypeId;
    private int driverId;
    private long deliveryStartTime;
    private long deliveryEndTime;
    /**
     * Only stored. No comparison with expireAt or the delivery times happens in this class.
     */
    private long curServerDate;
    private double loadingTime;
    private double transitTime;

    /**
     * Defaults to 1, unlike every other int field, so an order that never had setType called
     * reports type 1 rather than 0.
     */
    private int type = 1;
    private int clothsAmount;
    /**
     * clothsAmount and clothsAmountExceeded are separate counts, and setting one never changes the
     * other.
     */
    private int clothsAmountExceeded;

    /**
     * Each exceeded quantity and its matching ...Amount charge are stored separately. Nothing
     * recomputes a charge when its quantity changes.
     */
    private double mileageExceeded;
    private double clothsAmountExceededAmount;
    private double mileageExceededAmount;
    private double clothsStartAmount;
    private double startRange;

    private double loadingAmount;

    /**
     * A separate count, not tied to the size of listOfHalfwayAddress, so the two can disagree.
     */
    private int halfwayPoints;

    /**
     * Null until set. The getter returns the stored reference, not a copy.
     */
    private List<LogisticsHalfWaysEntity> listOfHalfwayAddress;

    /**
     * @return the id
     */
    public final int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public final void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the logisticsOrderNum
     */
    public final String getLogisticsOrderNum() {
        return logisticsOrderNum;
    }

    /**
     * @param logisticsOrderNum the logisticsOrderNum to set
     */
    public final void setLogisticsOrderNum(final String logisticsOrderNum) {
        this.logisticsOrderNum = logisticsOrderNum;
    }

    /**
     * @return the logisticsOrderTime
     */
    public final String getLogisticsOrderTime() {
        return logisticsOrderTime;
    }

    /**
     * @param logisticsOrderTime the logisticsOrderTime to set
     */
    public final void setLogisticsOrderTime(final String logisticsOrderTime) {
        this.logisticsOrderTime = logisticsOrderTime;
    }

    /**
     * @return the mobile
     */
    public final String getMobile() {
        return mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public final void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the modifiedDate
     */
    public final long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @param modifiedDate the modifiedDate to set
     */
    public final void setModifiedDate(final long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * @return the status
     */
    public final int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public final void setStatus(final int status) {
        this.status = status;
    }

    /**
     * @return the senderSiteName
     */
    public final String getSenderSiteName() {
        return senderSiteName;
    }

    /**
     * @param senderSiteName the senderSiteName to set
     */
    public final void setSenderSiteName(final String senderSiteName) {
        this.senderSiteName = senderSiteName;
    }

    /**
     * @return the senderAddressName
     */
    public final String getSenderAddressName() {
        return senderAddressName;
    }

    /**
     * @param senderAddressName the senderAddressName to set
     */
    public final void setSenderAddressName(final String senderAddressName) {
        this.senderAddressName = senderAddressName;
    }

    /**
     * @return the senderX
     */
    public final double getSenderX() {
        return senderX;
    }

    /**
     * @param senderX the senderX to set
     */
    public final void setSenderX(final double senderX) {
        this.senderX = senderX;
    }

    /**
     * @return the senderY
     */
    public final double getSenderY() {
        return senderY;
    }

    /**
     * @param senderY the senderY to set
     */
    public final void setSenderY(final double senderY) {
        this.senderY = senderY;
    }

    /**
     * @return the senderPhone
     */
    public final String getSenderPhone() {
        return senderPhone;
    }

    /**
     * @param senderPhone the senderPhone to set
     */
    public final void setSenderPhone(final String senderPhone) {
        this.senderPhone = senderPhone;
    }

    /**
     * @return the senderContact
     */
    public final String getSenderContact() {
        return senderContact;
    }

    /**
     * @param senderContact the senderContact to set
     */
    public final void setSenderContact(final String senderContact) {
        this.senderContact = senderContact;
    }

    /**
     * @return the senderStreet
     */
    public final String getSenderStreet() {
        return senderStreet;
    }

    /**
     * @param senderStreet the senderStreet to set
     */
    public final void setSenderStreet(String senderStreet) {
        this.senderStreet = senderStreet;
    }


    /**
     * @return the receiverStreet
     */
    public final String getReceiverStreet() {
        return receiverStreet;
    }

    /**
     * @param receiverStreet the receiverStreet to set
     */
    public final void setReceiverStreet(String receiverStreet) {
        this.receiverStreet = receiverStreet;
    }

    /**
     * @return the receiverSiteName
     */
    public final String getReceiverSiteName() {
        return receiverSiteName;
    }

    /**
     * @param receiverSiteName the receiverSiteName to set
     */
    public final void setReceiverSiteName(final String receiverSiteName) {
        this.receiverSiteName = receiverSiteName;
    }

    /**
     * @return the receiverAddressName
     */
    public final String getReceiverAddressName() {
        return receiverAddressName;
    }

    /**
     * @param receiverAddressName the receiverAddressName to set
     */
    public final void setReceiverAddressName(final String receiverAddressName) {
        this.receiverAddressName = receiverAddressName;
    }

    /**
     * @return the receiverX
     */
    public final double getReceiverX() {
        return receiverX;
    }

    /**
     * @param receiverX the receiverX to set
     */
    public final void setReceiverX(final double receiverX) {
        this.receiverX = receiverX;
    }

    /**
     * @return the receiverY
     */
    public final double getReceiverY() {
        return receiverY;
    }

    /**
     * @param receiverY the receiverY to set
     */
    public final void setReceiverY(final double receiverY) {
        this.receiverY = receiverY;
    }

    /**
     * @return the receiverPhone
     */
    public final String getReceiverPhone() {
        return receiverPhone;
    }

    /**
     * @param receiverPhone the receiverPhone to set
     */
    public final void setReceiverPhone(final String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    /**
     * @return the receiverContact
     */
    public final String getReceiverContact() {
        return receiverContact;
    }

    /**
     * @param receiverContact the receiverContact to set
     */
    public final void setReceiverContact(final String receiverContact) {
        this.receiverContact = receiverContact;
    }

    /**
     * @return the goodsDesc
     */
    public final String getGoodsDesc() {
        return goodsDesc;
    }

    /**
     * @param goodsDesc the goodsDesc to set
     */
    public final void setGoodsDesc(final String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    /**
     * @return the expectedMileage
     */
    public final double getExpectedMileage() {
        return expectedMileage;
    }

    /**
     * @param expectedMileage the expectedMileage to set
     */
    public final void setExpectedMileage(final double expectedMileage) {
        this.expectedMileage = expectedMileage;
    }

    /**
     * @return the actualMileage
     */
    public final double getActualMileage() {
        return actualMileage;
    }

    /**
     * @param actualMileage the actualMileage to set
     */
    public final void setActualMileage(final double actualMileage) {
        this.actualMileage = actualMileage;
    }

    /**
     * @return the mileageUnit
     */
    public final String getMileageUnit() {
        return mileageUnit;
    }

    /**
     * @param mileageUnit the mileageUnit to set
     */
    public final void setMileageUnit(final String mileageUnit) {
        this.mileageUnit = mileageUnit;
    }

    /**
     * @return the amount
     */
    public final double getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public final void setAmount(final double amount) {
        this.amount = amount;
    }

    /**
     * @return the expectedAmount
     */
    public final double getExpectedAmount() {
        return expectedAmount;
    }

    /**
     * @param expectedAmount the expectedAmount to set
     */
    public final void setExpectedAmount(final double expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    /**
     * @return the actualAmount
     */
    public final double getActualAmount() {
        return actualAmount;
    }

    /**
     * @param actualAmount the actualAmount to set
     */
    public final void setActualAmount(final double actualAmount) {
        this.actualAmount = actualAmount;
    }

    /**
     * @return the startAmount
     */
    public final double getStartAmount() {
        return startAmount;
    }

    /**
     * @param startAmount the startAmount to set
     */
    public final void setStartAmount(final double startAmount) {
        this.startAmount = startAmount;
    }

    /**
     * @return the nightServiceFee
     */
    public final double getNightServiceFee() {
        return nightServiceFee;
    }

    /**
     * @param nightServiceFee the nightServiceFee to set
     */
    public final void setNightServiceFee(final double nightServiceFee) {
        this.nightServiceFee = nightServiceFee;
    }

    /**
     * @return the discount
     */
    public final double getDiscount() {
        return discount;
    }

    /**
     * @param discount the discount to set
     */
    public final void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * @return the sourceType
     */
    public final int getSourceType() {
        return sourceType;
    }

    /**
     * @param sourceType the sourceType to set
     */
    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * @return the expireAt
     */
    public final long getExpireAt() {
        return expireAt;
    }

    /**
     * @param expireAt the expireAt to set
     */
    public final void setExpireAt(final long expireAt) {
        this.expireAt = expireAt;
    }

    /**
     * @return the paymentType
     */
    public final int getPaymentType() {
        return paymentType;
    }

    /**
     * @param paymentType the paymentType to set
     */
    public final void setPaymentType(final int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * @return the paymentStatus
     */
    public final int getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * @param paymentStatus the paymentStatus to set
     */
    public final void setPaymentStatus(final int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * @return the paymentAmount
     */
    public final double getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * @param paymentAmount the paymentAmount to set
     */
    public final void setPaymentAmount(final double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    /**
     * @return the paymentMethod
     */
    public final String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * @param paymentMethod the paymentMethod to set
     */
    public final void setPaymentMethod(final String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * @return the isBooking
     */
    public final boolean isBooking() {
        return isBooking;
    }

    /**
     * @param isBooking the isBooking to set
     */
    public final void setBooking(final boolean isBooking) {
        this.isBooking = isBooking;
    }

    /**
     * @return the bookingTime
     */
    public final String getBookingTime() {
        return bookingTime;
    }

    /**
     * @param bookingTime the bookingTime to set
     */
    public final void setBookingTime(final String bookingTime) {
        this.bookingTime = bookingTime;
    }

    /**
     * @return the insuranceStatus
     */
    public final int getInsuranceStatus() {
        return insuranceStatus;
    }

    /**
     * @param insuranceStatus the insuranceStatus to set
     */
    public final void setInsuranceStatus(int insuranceStatus) {
        this.insuranceStatus = insuranceStatus;
    }

    /**
     * @return the waitingCost
     */
    public final double getWaitingCost() {
        return waitingCost;
    }

    /**
     * @param waitingCost the waitingCost to set
     */
    public final void setWaitingCost(final double waitingCost) {
        this.waitingCost = waitingCost;
    }

    /**
     * @return the waitingTime
     */
    public final double getWaitingTime() {
        return waitingTime;
    }

    /**
     * @param waitingTime the waitingTime to set
     */
    public final void setWaitingTime(final double waitingTime) {
        this.waitingTime = waitingTime;
    }

    /**
     * @return the totalTime
     */
    public final double getTotalTime() {
        return totalTime;
    }

    /**
     * @param totalTime the totalTime to set
     */
    public final void setTotalTime(final double totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * @return the insuranceAmount
     */
    public final double getInsuranceAmount() {
        return insuranceAmount;
    }

    /**
     * @param insuranceAmount the insuranceAmount to set
     */
    public final void setInsuranceAmount(final double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    /**
     * @return the insuranceCoverage
     */
    public final double getInsuranceCoverage() {
        return insuranceCoverage;
    }

    /**
     * @param insuranceCoverage the insuranceCoverage to set
     */
    public final void setInsuranceCoverage(final double insuranceCoverage) {
        this.insuranceCoverage = insuranceCoverage;
    }


    /**
     * @return the insurancePaymentStatus
     */
    public final int getInsurancePaymentStatus() {
        return insurancePaymentStatus;
    }

    /**
     * @param insurancePaymentStatus the insurancePaymentStatus to set
     */
    public final void setInsurancePaymentStatus(final int insurancePaymentStatus) {
        this.insurancePaymentStatus = insurancePaymentStatus;
    }

    /**
     * @return the carTypeName
     */
    public final String getCarTypeName() {
        return carTypeName;
    }

    /**
     * @param carTypeName the carTypeName to set
     */
    public final void setCarTypeName(final String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * @return the driverName
     */
    public final String getDriverName() {
        return driverName;
    }

    /**
     * @param driverName the driverName to set
     */
    public final void setDriverName(final String driverName) {
        this.driverName = driverName;
    }

    /**
     * @return the driverIcon
     */
    public final String getDriverIcon() {
        return driverIcon;
    }

    /**
     * @param driverIcon the driverIcon to set
     */
    public final void setDriverIcon(final String driverIcon) {
        this.driverIcon = driverIcon;
    }

    /**
     * @return the driverPhone
     */
    public final String getDriverPhone() {
        return driverPhone;
    }

    /**
     * @param driverPhone the driverPhone to set
     */
    public final void setDriverPhone(final String driverPhone) {
        this.driverPhone = driverPhone;
    }

    /**
     * @return the driverOrganization
     */
    public final String getDriverOrganization() {
        return driverOrganization;
    }

    /**
     * @param driverOrganization the driverOrganization to set
     */
    public final void setDriverOrganization(final String driverOrganization) {
        this.driverOrganization = driverOrganization;
    }

    /**
     * @return the vehiclePlateNo
     */
    public final String getVehiclePlateNo() {
        return vehiclePlateNo;
    }

    /**
     * @param vehiclePlateNo the vehiclePlateNo to set
     */
    public final void setVehiclePlateNo(final String vehiclePlateNo) {
        this.vehiclePlateNo = vehiclePlateNo;
    }

    /**
     * @return the vehicleColor
     */
    public final String getVehicleColor() {
        return vehicleColor;
    }

    /**
     * @param vehicleColor the vehicleColor to set
     */
    public final void setVehicleColor(final String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    /**
     * @return the comments
     */
    public final CommentEntity getComments() {
        return comments;
    }

    /**
     * @param comments the comments to set
     */
    public final void setComments(CommentEntity comments) {
        this.comments = comments;
    }

    /**
     * @return the additionalRequests
     */
    public final List<String> getAdditionalRequests() {
        return additionalRequests;
    }

    /**
     * @param additionalRequests the additionalRequests to set
     */
    public final void setAdditionalRequests(List<String> additionalRequests) {
        this.additionalRequests = additionalRequests;
    }

    /**
     * @return the couponCode
     */
    public final String getCouponCode() {
        return couponCode;
    }

    /**
     * @param couponCode the couponCode to set
     */
    public final void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * @return the couponName
     */
    public final String getCouponName() {
        return couponName;
    }

    /**
     * @param couponName the couponName to set
     */
    public final void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * @return the couponValue
     */
    public final double getCouponValue() {
        return couponValue;
    }

    /**
     * @param couponValue the couponValue to set
     */
    public final void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    /**
     * @return the vehicleTypeId
     */
    public final int getVehicleTypeId() {
        return vehicleTypeId;
    }

    /**
     * @param vehicleTypeId the vehicleTypeId to set
     */
    public final void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    /**
     * @return the driverId
     */
    public final int getDriverId() {
        return driverId;
    }

    /**
     * @param driverId the driverId to set
     */
    public final void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    /**
     * @return the deliveryStartTime
     */
    public final long getDeliveryStartTime() {
        return deliveryStartTime;
    }

    /**
     * @param deliveryStartTime the deliveryStartTime to set
     */
    public final void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    /**
     * @return the deliveryEndTime
     */
    public final long getDeliveryEndTime() {
        return deliveryEndTime;
    }

    /**
     * @param deliveryEndTime the deliveryEndTime to set
     */
    public final void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    /**
     * @return the curServerDate
     */
    public final long getCurServerDate() {
        return curServerDate;
    }

    /**
     * @param curServerDate the curServerDate to set
     */
    public final void setCurServerDate(long curServerDate) {
        this.curServerDate = curServerDate;
    }

    /**
     * @return the loadingTime
     */
    public final double getLoadingTime() {
        return loadingTime;
    }

    /**
     * @param loadingTime the loadingTime to set
     */
    public final void setLoadingTime(double loadingTime) {
        this.loadingTime = loadingTime;
    }

    /**
     * @return the transitTime
     */
    public final double getTransitTime() {
        return transitTime;
    }

    /**
     * @param transitTime the transitTime to set
     */
    public final void setTransitTime(double transitTime) {
        this.transitTime = transitTime;
    }

    public final int getType() {
        // Returns 1 if setType was never called.
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * @return the clothsAmount
     */
    public final int getClothsAmount() {
        return clothsAmount;
    }

    /**
     * @param clothsAmount the clothsAmount to set
     */
    public final void setClothsAmount(int clothsAmount) {
        this.clothsAmount = clothsAmount;
    }

    public final int getClothsAmountExceeded() {
        return clothsAmountExceeded;
    }

    public final void setClothsAmountExceeded(int clothsAmountExceeded) {
        this.clothsAmountExceeded = clothsAmountExceeded;
    }

    /**
     * @return the mileageExceeded
     */
    public final double getMileageExceeded() {
        return mileageExceeded;
    }

    /**
     * @param mileageExceeded the mileageExceeded to set
     */
    public final void setMileageExceeded(double mileageExceeded) {
        this.mileageExceeded = mileageExceeded;
    }

    /**
     * @return the clothsAmountExceededAmount
     */
    public final double getClothsAmountExceededAmount() {
        return clothsAmountExceededAmount;
    }

    /**
     * @param clothsAmountExceededAmount the clothsAmountExceededAmount to set
     */
    public final void setClothsAmountExceededAmount(double clothsAmountExceededAmount) {
        this.clothsAmountExceededAmount = clothsAmountExceededAmount;
    }

    /**
     * @return the mileageExceededAmount
     */
    public final double getMileageExceededAmount() {
        return mileageExceededAmount;
    }

    /**
     * @param mileageExceededAmount the mileageExceededAmount to set
     */
    public final void setMileageExceededAmount(double mileageExceededAmount) {
        this.mileageExceededAmount = mileageExceededAmount;
    }

    /**
     * @return the clothsStartAmount
     */
    public final double getClothsStartAmount() {
        return clothsStartAmount;
    }

    /**
     * @param clothsStartAmount the clothsStartAmount to set
     */
    public final void setClothsStartAmount(double clothsStartAmount) {
        this.clothsStartAmount = clothsStartAmount;
    }

    /**
     * @return the startRange
     */
    public final double getStartRange() {
        return startRange;
    }

    /**
     * @param startRange the startRange to set
     */
    public final void setStartRange(double startRange) {
        this.startRange = startRange;
    }

    /**
     * @return the loadingAmount
     */
    public final double getLoadingAmount() {
        return loadingAmount;
    }

    /**
     * @param loadingAmount the loadingAmount to set
     */
    public final void setLoadingAmount(double loadingAmount) {
        this.loadingAmount = loadingAmount;
    }

    /**
     * @return the halfwayPoints
     */
    public final int getHalfwayPoints() {
        return halfwayPoints;
    }

    /**
     * @param halfwayPoints the halfwayPoints to set
     */
    public final void setHalfwayPoints(int halfwayPoints) {
        this.halfwayPoints = halfwayPoints;
    }

    /**
     * @return the listOfHalfwayAddress
     */
    public final List<LogisticsHalfWaysEntity> getListOfHalfwayAddress() {
        return listOfHalfwayAddress;
    }

    /**
     * @param listOfHalfwayAddress the listOfHalfwayAddress to set
     */
    public final void setListOfHalfwayAddress(List<LogisticsHalfWaysEntity> listOfHalfwayAddress) {
        this.listOfHalfwayAddress = listOfHalfwayAddress;
    }
}
