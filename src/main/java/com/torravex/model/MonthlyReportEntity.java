package com.torravex.model;

/**
 * Counts for one shop and month. Every field is an int that starts at 0 and is set without checks,
 * so nothing keeps completedTransaction within totalTransaction or logisticsOrderCompleted within
 * totalLogisticsOrders.
 */
public final class MonthlyReportEntity {
    private int id;
    private int totalTransaction;
    private int completedTransaction;
    private int toBeShipped;
    private int inTransit;
    private int totalInventory;
    private int totalLogisticsOrders;
    private int logisticsOrderCompleted;
    private int visits;
    /**
     * month and year are stored as given with no range check. A report that was never filled
     * reports month 0 and year 0.
     */
    private int month;
    private int year;
    /**
     * Only the shop's id is held; no shop object is kept here.
     */
    private int shopId;

    /**
     * @return the id
     */
    public final int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public final void setId(int id) {
        this.id = id;
    }

    /**
     * @return the totalTransaction
     */
    public final int getTotalTransaction() {
        return totalTransaction;
    }

    /**
     * @param totalTransaction the totalTransaction to set
     */
    public final void setTotalTransaction(int totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    /**
     * @return the completedTransaction
     */
    public final int getCompletedTransaction() {
        return completedTransaction;
    }

    /**
     * @param completedTransaction the completedTransaction to set
     */
    public final void setCompletedTransaction(int completedTransaction) {
        this.completedTransaction = completedTransaction;
    }

    /**
     * @return the toBeShipped
     */
    public final int getToBeShipped() {
        return toBeShipped;
    }

    /**
     * @param toBeShipped the toBeShipped to set
     */
    public final void setToBeShipped(int toBeShipped) {
        this.toBeShipped = toBeShipped;
    }

    /**
     * @return the inTransit
     */
    public final int getInTransit() {
        return inTransit;
    }

    /**
     * @param inTransit the inTransit to set
     */
    public final void setInTransit(int inTransit) {
        this.inTransit = inTransit;
    }

    /**
     * @return the totalInventory
     */
    public final int getTotalInventory() {
        return totalInventory;
    }

    /**
     * @param totalInventory the totalInventory to set
     */
    public final void setTotalInventory(int totalInventory) {
        this.totalInventory = totalInventory;
    }

    /**
     * @return the totalLogisticsOrders
     */
    public final int getTotalLogisticsOrders() {
        return totalLogisticsOrders;
    }

    /**
     * @param totalLogisticsOrders the totalLogisticsOrders to set
     */
    public final void setTotalLogisticsOrders(int totalLogisticsOrders) {
        this.totalLogisticsOrders = totalLogisticsOrders;
    }

    /**
     * @return the logisticsOrderCompleted
     */
    public final int getLogisticsOrderCompleted() {
        return logisticsOrderCompleted;
    }

    /**
     * @param logisticsOrderCompleted the logisticsOrderCompleted to set
     */
    public final void setLogisticsOrderCompleted(int logisticsOrderCompleted) {
        this.logisticsOrderCompleted = logisticsOrderCompleted;
    }

    /**
     * @return the visits
     */
    public final int getVisits() {
        return visits;
    }

    /**
     * @param visits the visits to set
     */
    public final void setVisits(int visits) {
        this.visits = visits;
    }

    /**
     * @return the month
     */
    public final int getMonth() {
        return month;
    }

    /**
     * @param month the month to set
     */
    public final void setMonth(int month) {
        this.month = month;
    }

    /**
     * @return the year
     */
    public final int getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public final void setYear(int year) {
        this.year = year;
    }

    /**
     * @return the shopId
     */
    public final int getShopId() {
        return shopId;
    }

    /**
     * @param shopId the shopId to set
     */
    public final void setShopId(int shopId) {
        this.shopId = shopId;
    }

}
