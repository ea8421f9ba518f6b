/*
 * Plain holder for one halfway point: two double coordinates plus five strings describing the
 * place and the person to reach there, each with a getter and setter and no checks.
 */
package com.torravex.model;

/**
 * One halfway (destination) point of a logistics order; x is the longitude and y the latitude.
 */
public final class LogisticsHalfWaysEntity {
    /**
     * When filling this from a geocoder LocationEntity, lng belongs in setX and lat in setY, since
     * x carries longitude and y latitude.
     */
    private double x;
    private double y;
    private String addressName;
    private String siteName;
    private String street;
    private String contact;
    private String phone;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
