package com.torravex.model;

/**
 * Outcome of a server action: status true means it succeeded.
 */
public class ActionStatusEntity {

    private boolean status;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
