package com.torravex.model;

/**
 * Result of one red packet draw; code is for example SUCCESSS, DAILY_EXHAUST or GET_FINISHED.
 */
public final class RedActcivityResultEntity {
    private String code;
    private double amount;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
