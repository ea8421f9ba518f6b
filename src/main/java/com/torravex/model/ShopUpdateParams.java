/*
 * Holds shop profile fields for an update: logo, banner, contact mobile and phone, contacts,
 * wechat, notice and main category. Every getter and setter returns or stores the value as given,
 * with no trimming, checks or defaults beyond Java's own.
 */
package com.torravex.model;

/**
 * Fields of a shop update; null, empty or zero fields are left out of the request.
 */
public final class ShopUpdateParams {
    private String logo;
    private String banner;
    private String contactMobile;
    private String contactPhone;
    private String contacts;
    private String wechat;
    private String notice;
    /**
     * Defaults to 0 when never set, so an update that does not touch the category still carries 0
     * in this field.
     */
    private int mainCategoryId;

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

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(int mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }
}
