/*
 * Holds per-shop counts as int fields with plain getters and setters. Each count starts at 0 and
 * is stored exactly as given.
 */
package com.torravex.model;

public final class CapitalCount {
    private int id;
    private int shopId;
    /**
     * The setters accept any int, negative values included, and nothing here keeps the counts in
     * step with each other.
     */
    private int transactionNum;
    private int bankcardNum;
    private int redPacketsNum;
    private int couponNum;
    private int productNum;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getTransactionNum() {
        return transactionNum;
    }

    public final void setTransactionNum(int transactionNum) {
        this.transactionNum = transactionNum;
    }

    public final int getBankcardNum() {
        return bankcardNum;
    }

    public final void setBankcardNum(int bankcardNum) {
        this.bankcardNum = bankcardNum;
    }

    public final int getRedPacketsNum() {
        return redPacketsNum;
    }

    public final void setRedPacketsNum(int redPacketsNum) {
        this.redPacketsNum = redPacketsNum;
    }

    public final int getCouponNum() {
        return couponNum;
    }

    public final void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public final int getShopId() {
        return shopId;
    }

    public final void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public final int getProductNum() {
        return productNum;
    }

    public final void setProductNum(int productNum) {
        this.productNum = productNum;
    }
}
