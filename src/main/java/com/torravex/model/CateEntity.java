package com.torravex.model;

/**
 * A goods category; a leaf category has no children and carries attributes.
 */
public class CateEntity {

    private int id;
    private String name;
    private boolean isLeaf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        isLeaf = leaf;
    }
}
