package com.torravex.model;

/**
 * failCount, retryCount and locked are set separately. Nothing here locks the record when
 * failCount rises or clears the counts when resetDate is set.
 */
public final class PasswordInfoEntity {
    private int id;
    /**
     * actionDate is a string and resetDate a long. Neither is parsed or compared in this class.
     */
    private String actionDate;
    private int failCount;
    private boolean locked;
    private int retryCount;
    private long resetDate;

    /**
     * @return the id
     */
    public final int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public final void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the actionDate
     */
    public final String getActionDate() {
        return actionDate;
    }

    /**
     * @param actionDate the actionDate to set
     */
    public final void setActionDate(final String actionDate) {
        this.actionDate = actionDate;
    }

    /**
     * @return the failCount
     */
    public final int getFailCount() {
        return failCount;
    }

    /**
     * @param failCount the failCount to set
     */
    public final void setFailCount(final int failCount) {
        this.failCount = failCount;
    }

    /**
     * @return the locked
     */
    public final boolean getLocked() {
        // Named getLocked rather than isLocked. Both forms name the bean property locked.
        return locked;
    }

    /**
     * @param locked the locked to set
     */
    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the retryCount
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * @param retryCount the retryCount to set
     */
    public final void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @return the resetDate
     */
    public final long getResetDate() {
        return resetDate;
    }

    /**
     * @param resetDate the resetDate to set
     */
    public final void setResetDate(final long resetDate) {
        this.resetDate = resetDate;
    }


}
