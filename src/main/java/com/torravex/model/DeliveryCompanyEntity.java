package com.torravex.model;

/**
 * An express company that delivery orders can be sent to.
 */
public class DeliveryCompanyEntity {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
