package com.torravex.model;

/**
 * A reason offered when cancelling a logistics order.
 */
public class CancelReasonEntity {

    private int id;
    private String reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
