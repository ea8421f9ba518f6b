/*
 * Holds one address as flat fields: the contact (name, mobile), free text (address, street,
 * remark), the province, city and district each as an id plus a name, a coordinate pair and finer
 * parts (area, road, number). Each field has a plain getter and setter with no checks or
 * conversion, so any value, null included, is stored as given.
 */
package com.torravex.model;

/**
 * An address-book entry. Gson reads and writes the fields by name, also when the entry is
 * passed between screens as JSON. Numbers start at 0 and strings at null.
 */
public class AddressEntity {

    private int id;
    private String name;
    /**
     * The mobile is not checked here; a caller that needs a valid number runs
     * MobileValidator.isValid on it first.
     */
    private String mobile;
    private String address;
    private String addressName;
    private String street;
    private String remark;
    /**
     * cityCode is a String kept apart from cityId; nothing here links the two.
     */
    private String cityCode;
    private int serviceType;
    /**
     * Province, city and district each keep an id and a name in separate fields, and each setter
     * changes only its own field, so a caller changing one level sets both to keep them matching.
     */
    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;
    private int districtId;
    private String districtName;
    /**
     * longitude and latitude both start at 0.0, which is also a real point, so an unset position
     * can't be told from 0,0 by value alone.
     */
    private double longitude;
    private double latitude;
    private String areaName;
    private String roadName;
    private String number;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * No range check: a longitude outside -180 to 180, or NaN, is kept as given.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The same holds for latitude: nothing checks it against -90 to 90.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
