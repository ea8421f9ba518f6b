package com.torravex.model;

/**
 * One step of a pay-and-give order's logistics (OrderApi.loadLogistics). time is in milliseconds
 * since the epoch; a step not yet reached has done false.
 */
public final class OrderLogisticsEntity {
    private String content;
    private boolean done;
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
