/*
 * Pairs the numeric id of one attribute value with its name, as a plain bean with no checks on
 * either field.
 */
package com.torravex.model;

/**
 * One selectable value of a category attribute.
 */
public class CateAttributeValueEntity {

    private int valueId;
    private String valueName;

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }
}
