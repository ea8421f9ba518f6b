/*
 * Holds one account's status as plain fields with getters and setters: flags, permissions, menus,
 * activities, shop and industry data, and a server time. Nothing is validated or derived. Until
 * set, the booleans read false, the ints and the long read 0, and the lists and strings are null.
 * The list getters return the stored list itself, so a caller's changes to it show through this
 * object. PageSauthoritiesEntity models one entry of the page permission list.
 */
package com.torravex.model;

import java.util.List;

public final class AccountStatusEntity {

    private boolean isInfoFilled; // 是否填写个人资料
    private boolean isAudited; // 是否已经认证
    /**
     * Has no link to the other flags; no setter here changes more than its own field.
     */
    private boolean isPrimary;
    private List<String> authorities; // 功能权限
    private List<PageSauthoritiesEntity> pageSauthorities; // Array  页面权限
    private List<AppMenuEntity> menus; // Array    菜单
    private List<ActivityEntity> activities; // Array    活动
    private boolean isFirstLogin; // 是否第一次登录
    private boolean isSelectedIndustry; // 是否选择主营行业
    /**
     * Set separately from the isSelectedIndustry flag and the industry name, and none of these
     * setters updates the others.
     */
    private int selectedIndustryId;
    private String selectedIndustryName;
    private boolean isRegister; // 是否是注册用户
    private int shopId; // 店铺id
    /**
     * Held as an int, and the setter accepts any value without a range check.
     */
    private int appNotificationStatus; // 安全设置
    private boolean loopLineAuthorityPermit; //是否是回环用户
    /**
     * Stored and returned as given, with no conversion in either accessor.
     */
    private long serverTime;

    public final boolean isInfoFilled() {
        return isInfoFilled;
    }

    public final void setInfoFilled(boolean isInfoFilled) {
        this.isInfoFilled = isInfoFilled;
    }

    public final boolean isAudited() {
        return isAudited;
    }

    public final void setAudited(boolean isAudited) {
        this.isAudited = isAudited;
    }

    public final boolean isPrimary() {
        return isPrimary;
    }

    public final void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    /**
     * Returns the stored reference, which is null until setAuthorities is called.
     */
    public final List<String> getAuthorities() {
        return authorities;
    }

    public final void setAuthorities(List<String> authorities) {
        this.authorities = authorities;
    }

    public final List<PageSauthoritiesEntity> getPageSauthorities() {
        return pageSauthorities;
    }

    public final void setPageSauthorities(List<PageSauthoritiesEntity> pageSauthorities) {
        this.pageSauthorities = pageSauthorities;
    }

    public final List<AppMenuEntity> getMenus() {
        return menus;
    }

    public final void setMenus(List<AppMenuEntity> menus) {
        this.menus = menus;
    }

    public final List<ActivityEntity> getActivities() {
        return activities;
    }

    public final void setActivities(List<ActivityEntity> activities) {
        this.activities = activities;
    }

    public final boolean isFirstLogin() {
        return isFirstLogin;
    }

    public final void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public final boolean isSelectedIndustry() {
        return isSelectedIndustry;
    }

    public final void setSelectedIndustry(boolean isSelectedIndustry) {
        this.isSelectedIndustry = isSelectedIndustry;
    }

    public final int getSelectedIndustryId() {
        return selectedIndustryId;
    }

    public final void setSelectedIndustryId(int selectedIndustryId) {
        this.selectedIndustryId = selectedIndustryId;
    }

    public final String getSelectedIndustryName() {
        return selectedIndustryName;
    }

    public final void setSelectedIndustryName(String selectedIndustryName) {
        this.selectedIndustryName = selectedIndustryName;
    }

    public final boolean isRegister() {
        return isRegister;
    }

    public final void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public final int getShopId() {
        return shopId;
    }

    public final void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public final int getAppNotificationStatus() {
        return appNotificationStatus;
    }

    public final void setAppNotificationStatus(int appNotificationStatus) {
        this.appNotificationStatus = appNotificationStatus;
    }

    /**
     * Unlike the other boolean accessors this one is named with get, which matters to code that
     * looks accessors up by name.
     */
    public final boolean getLoopLineAuthorityPermit() {
        return loopLineAuthorityPermit;
    }

    public final void setLoopLineAuthorityPermit(boolean loopLineAuthorityPermit) {
        this.loopLineAuthorityPermit = loopLineAuthorityPermit;
    }

    public final long getServerTime() {
        return serverTime;
    }

    public final void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Static, so instances exist without an outer AccountStatusEntity. Each one pairs an id and a
     * page id with an authority string, all unchecked.
     */
    public static final class PageSauthoritiesEntity {
        private int id;
        private int pageId;
        private String authority;

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final int getPageId() {
            return pageId;
        }

        public final void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public final String getAuthority() {
            return authority;
        }

        public final void setAuthority(String authority) {
            this.authority = authority;
        }
    }
}
