/*
 * Holds one activity's type, on/off flag and time window as plain fields, each read and written
 * through its own getter and setter.
 */
package com.torravex.model;

/**
 * An activity the account may take part in, as listed in AccountStatusEntity.
 */
public class ActivityEntity {

    private int type;

    private boolean enabled;

    /**
     * A field that is never set stays 0, or false for enabled, so an empty entity reads as
     * disabled with a zero time window.
     */
    private long startTime;

    private long endTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
