package com.torravex.model;

/**
 * Carries only an id, e.g. a goods group reference.
 */
public class IDEntity {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
