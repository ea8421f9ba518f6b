/*
 * Holds one line of a transaction list: id, type, target id, direction, a double amount, two names
 * and a creation time, all through plain accessors with no checks.
 */
package com.torravex.model;

/**
 * One transaction record. direction 1 is income; createDate is in milliseconds.
 */
public final class RecordEntity {
    private int id;
    private int type;
    private int targetId;
    /**
     * direction defaults to 0 when never set, which is not the income value 1, so an unfilled
     * record reads as not income.
     */
    private int direction;
    private double amount;
    private String name;
    private String statName;
    /**
     * Milliseconds as a long; new java.util.Date(createDate) gives the moment, and an unset value
     * of 0 is the epoch.
     */
    private long createDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
