/*
 * Describes one attribute of a leaf category: two ids, a type code, a name, a required flag and
 * the list of values to choose from, each with a plain getter and setter. Nothing here makes the
 * type and the values agree.
 */
package com.torravex.model;

import java.util.List;

/**
 * An attribute of a leaf goods category. type 0 is single choice; type 2 is not shown.
 */
public class CateAttributeEntity {

    private int attributeId;
    /**
     * A second id, separate from attributeId; this class does not relate the two.
     */
    private int categoryAttributeId;
    private int type;
    private String attributeName;
    /**
     * Only a flag: nothing here checks that a value was chosen when it is true.
     */
    private boolean required;
    /**
     * Holds the list reference that was passed in, not a copy, so later changes to that list show
     * here; null until set, and it may be empty.
     */
    private List<CateAttributeValueEntity> values;

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public int getCategoryAttributeId() {
        return categoryAttributeId;
    }

    public void setCategoryAttributeId(int categoryAttributeId) {
        this.categoryAttributeId = categoryAttributeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<CateAttributeValueEntity> getValues() {
        return values;
    }

    public void setValues(List<CateAttributeValueEntity> values) {
        this.values = values;
    }
}
