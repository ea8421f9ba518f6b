package com.torravex.model;

/**
 * Answer to a store-out request: the id of the order it made (StoreMoveFragment shows it as the
 * waybill number).
 */
public final class StoreOutEntity {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
