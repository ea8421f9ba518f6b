/*
 * Holds the fields of one goods record for a create or update request: name, serial number,
 * category, attribute and image lists, custom groups and a visibility flag. Each field has a plain
 * getter and setter with no checks. Until they are set, strings and lists stay null, categoryId
 * stays 0 and isPublic stays false.
 */
package com.torravex.model;

import java.util.List;

/**
 * Gson body of a goods create or update; the fields follow GoodsEntity.
 */
public final class ShopUpdateGoodsParams {
    private String name;
    private String serialNumber;
    private int categoryId;
    /**
     * The list getters return the stored list itself, not a copy, so a caller that changes it
     * changes this object too.
     */
    private List<GoodsAttributeEntity> listOfProductAttribute;
    private List<UploadImageEntity> listOfProductImage;
    private List<IDEntity> customGroups;
    private boolean isPublic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<GoodsAttributeEntity> getListOfProductAttribute() {
        return listOfProductAttribute;
    }

    public void setListOfProductAttribute(List<GoodsAttributeEntity> listOfProductAttribute) {
        this.listOfProductAttribute = listOfProductAttribute;
    }

    public List<UploadImageEntity> getListOfProductImage() {
        return listOfProductImage;
    }

    public void setListOfProductImage(List<UploadImageEntity> listOfProductImage) {
        this.listOfProductImage = listOfProductImage;
    }

    public List<IDEntity> getCustomGroups() {
        return customGroups;
    }

    public void setCustomGroups(List<IDEntity> customGroups) {
        this.customGroups = customGroups;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * The setter drops the is prefix while the getter keeps it, the Java bean style for a boolean
     * field.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
