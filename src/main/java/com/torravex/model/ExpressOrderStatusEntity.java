package com.torravex.model;

/**
 * One entry of an express order's status tracking: what happened and when (milliseconds).
 */
public class ExpressOrderStatusEntity {
    private String description;
    private long createdDate;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
