/*
 * Holds one message's id, title, short description and creation time, read and written through
 * plain accessors with no checks; NOTICE gives the type code 1 a name.
 */
package com.torravex.model;

/**
 * One message. createdDate is in milliseconds since the epoch.
 */
public final class MsgEntity {
    /** Message type of notices (通知公告). */
    public static final int NOTICE = 1;

    private int id;
    private String title;
    private String shortDesc;
    /**
     * Being a long in milliseconds, it converts directly with new java.util.Date(createdDate); a
     * value never set stays 0, the epoch itself.
     */
    private long createdDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
