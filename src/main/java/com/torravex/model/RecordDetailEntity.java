/*
 * Holds the full detail of one transaction record: its type, direction, related member order and
 * bank card, name, description, three double amounts and a creation time. It also holds a list of
 * StatFlowVoEntity entries, each a named, timestamped entry with a flag saying whether it is
 * shown.
 */
package com.torravex.model;

import java.util.List;

/**
 * Detail of one transaction record. direction 1 is income; dates are in milliseconds.
 */
public final class RecordDetailEntity {
    /**
     * One flow entry; its isShow field is read by isShow() and written by setShow(), not
     * setIsShow(), so bean tools that derive names from accessors call the property show.
     */
    public static final class StatFlowVoEntity {
        private boolean isShow;
        private String name;
        private long createDate;

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            this.isShow = show;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }
    }

    private int type;
    private int direction;
    /**
     * memberOrderId and memberOrderNo are the int and String that name the related member order;
     * they read 0 and null until set.
     */
    private int memberOrderId;
    private String memberOrderNo;
    private String bankCard;
    private String orderNo;
    private String name;
    private String description;
    /**
     * amount, fee and total are doubles with no rule tying them together in this class; doubles
     * round decimal cents, for example 0.1 + 0.2 gives 0.30000000000000004, so format before
     * display.
     */
    private double amount;
    private double fee;
    private double total;
    private long createDate;
    /**
     * Null until set, not an empty list, so check for null before iterating.
     */
    private List<StatFlowVoEntity> statFlowVos;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getMemberOrderId() {
        return memberOrderId;
    }

    public void setMemberOrderId(int memberOrderId) {
        this.memberOrderId = memberOrderId;
    }

    public String getMemberOrderNo() {
        return memberOrderNo;
    }

    public void setMemberOrderNo(String memberOrderNo) {
        this.memberOrderNo = memberOrderNo;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public List<StatFlowVoEntity> getStatFlowVos() {
        return statFlowVos;
    }

    public void setStatFlowVos(List<StatFlowVoEntity> statFlowVos) {
        this.statFlowVos = statFlowVos;
    }
}
