/*
 * Holds one sub-account as a plain bean: id, mobile, name, two optional times and an activation
 * flag.
 */
package com.torravex.model;

/**
 * A sub-account (seller). The two times are in milliseconds and null when unknown.
 */
public class InviteEntity {

    private int id;
    private String mobile;
    private String name;
    /**
     * Boxed Long so a missing time stays null. Unboxing it into a long, for example passing it
     * where a primitive is expected, throws NullPointerException in that case.
     */
    private Long lastLoginTime;
    private Long activateTime;
    /**
     * False until set; it is stored apart from activateTime, and nothing here keeps the two
     * consistent.
     */
    private boolean isActivated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Long getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(Long activateTime) {
        this.activateTime = activateTime;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }
}
