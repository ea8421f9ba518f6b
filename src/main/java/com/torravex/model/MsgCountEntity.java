package com.torravex.model;

/**
 * Four independent message counts. Each starts at 0 and accepts any int, including negatives. No
 * total is kept, so a caller that needs one has to add them up.
 */
public final class MsgCountEntity {
    private int supplyMsgCount;
    private int userMsgCount;
    private int purchaseMsgCount;
    private int noticeMsgCount;

    /**
     * @return the supplyMsgCount
     */
    public final int getSupplyMsgCount() {
        return supplyMsgCount;
    }

    /**
     * @param supplyMsgCount the supplyMsgCount to set
     */
    public final void setSupplyMsgCount(final int supplyMsgCount) {
        this.supplyMsgCount = supplyMsgCount;
    }

    /**
     * @return the userMsgCount
     */
    public final int getUserMsgCount() {
        return userMsgCount;
    }

    /**
     * @param userMsgCount the userMsgCount to set
     */
    public final void setUserMsgCount(final int userMsgCount) {
        this.userMsgCount = userMsgCount;
    }

    /**
     * @return the purchaseMsgCount
     */
    public final int getPurchaseMsgCount() {
        return purchaseMsgCount;
    }

    /**
     * @param purchaseMsgCount the purchaseMsgCount to set
     */
    public final void setPurchaseMsgCount(final int purchaseMsgCount) {
        this.purchaseMsgCount = purchaseMsgCount;
    }

    /**
     * @return the noticeMsgCount
     */
    public final int getNoticeMsgCount() {
        return noticeMsgCount;
    }

    /**
     * @param noticeMsgCount the noticeMsgCount to set
     */
    public final void setNoticeMsgCount(final int noticeMsgCount) {
        this.noticeMsgCount = noticeMsgCount;
    }
}
