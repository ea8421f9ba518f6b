/*
 * Holds one sender address record: an id, a contact name, a phone and one free-text address. Each
 * is stored exactly as set, and the phone's format is not checked.
 */
package com.torravex.model;

/**
 * The sender address used for delivery orders.
 */
public class DeliverySendAddressEntity {

    private int id;
    private String contact;
    private String phone;
    /**
     * The whole address in one string; it is not split into region parts here.
     */
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
