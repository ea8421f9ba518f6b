/*
 * Holds one goods item: identity, images in several sizes, category references, attributes, custom
 * group ids and a visibility flag. Each list field keeps the reference it was given rather than a
 * copy, so changes made through a getter's list show up in this object. Equality and hashing use
 * only the id, so two instances with different names or images but the same id count as one in
 * sets and as map keys.
 */
package com.torravex.model;

import java.util.List;

/**
 * A goods item of the shop. Lists start as null.
 */
public class GoodsEntity {

    /**
     * One image of a goods item in its sizes.
     */
    public static class ProductImageEntity {

        /**
         * Four size variants stored independently; nothing here derives one from another, and any
         * of them may be null.
         */
        private String source;
        private String thumbnail;
        private String medium;
        private String large;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getMedium() {
            return medium;
        }

        public void setMedium(String medium) {
            this.medium = medium;
        }
    }

    private int id;
    private String name;
    private String serialNumber;
    private List<ProductImageEntity> listOfProductImage;
    /**
     * The category is kept both as a bare id and as an object, and the class does not keep them in
     * step: setting one leaves the other unchanged.
     */
    private int categoryId;
    private CateEntity productCategory;
    /**
     * A separate list of categories besides productCategory; nothing here relates its entries to
     * categoryId.
     */
    private List<CateEntity> categories;
    private List<GoodsAttributeEntity> listOfProductAttribute;
    /**
     * Group references carry only ids, so names have to be looked up from the group list.
     */
    private List<IDEntity> customGroups;
    /** Shown in the shop (true) or only to those a goods link is shared with (false). */
    private boolean isPublic = true;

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

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<ProductImageEntity> getListOfProductImage() {
        return listOfProductImage;
    }

    public void setListOfProductImage(List<ProductImageEntity> listOfProductImage) {
        this.listOfProductImage = listOfProductImage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public CateEntity getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(CateEntity productCategory) {
        this.productCategory = productCategory;
    }

    public List<CateEntity> getCategories() {
        return categories;
    }

    public void setCategories(List<CateEntity> categories) {
        this.categories = categories;
    }

    public List<GoodsAttributeEntity> getListOfProductAttribute() {
        return listOfProductAttribute;
    }

    public void setListOfProductAttribute(List<GoodsAttributeEntity> listOfProductAttribute) {
        this.listOfProductAttribute = listOfProductAttribute;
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

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /** The same goods item: equal ids (lists reloaded from the server keep a selection by id). */
    @Override
    public boolean equals(Object o) {
        // A null or any other type gives false through instanceof; a subclass instance with the
        // same id also counts as equal.
        return o instanceof GoodsEntity && ((GoodsEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals: equal ids give equal hashes. Because id can
        // be set later, changing it while the item is in a HashSet or is a HashMap key leaves it
        // unfindable there.
        return id;
    }
}
