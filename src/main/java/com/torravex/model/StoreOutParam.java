/*
 * Holds one store order request: a header with id, type and the receiver's name, mobile, address,
 * province and city, plus a list of GoodsItem lines. Each GoodsItem carries a quantity, the row
 * map of the chosen goods, the keys it is shown by and a group map. All accessors store and return
 * values as given, with no checks.
 */
package com.torravex.model;

import java.util.List;
import java.util.Map;

/**
 * A store-out (type 0) or store-move (type 1) request.
 */
public final class StoreOutParam {
    /**
     * One selected goods line: the row map of the store search as productDetail.
     */
    public static final class GoodsItem {
        /**
         * Defaults to 0; nothing here keeps it positive or within the stock shown in
         * productDetail.
         */
        private int itemQuantity;
        private Map<String, String> productDetail;
        private List<String> displayKeys;
        /**
         * The getter returns the same map that was set, so edits made by a caller show up in the
         * request.
         */
        private Map<String, String> groupMap;

        public int getItemQuantity() {
            return itemQuantity;
        }

        public void setItemQuantity(int itemQuantity) {
            this.itemQuantity = itemQuantity;
        }

        public Map<String, String> getProductDetail() {
            return productDetail;
        }

        public void setProductDetail(Map<String, String> productDetail) {
            this.productDetail = productDetail;
        }

        public List<String> getDisplayKeys() {
            return displayKeys;
        }

        public void setDisplayKeys(List<String> displayKeys) {
            this.displayKeys = displayKeys;
        }

        public Map<String, String> getGroupMap() {
            return groupMap;
        }

        public void setGroupMap(Map<String, String> groupMap) {
            this.groupMap = groupMap;
        }
    }

    /**
     * An id that is never set is 0.
     */
    private int id;
    /**
     * Stored as a plain int with no range check; an unset type is 0.
     */
    private int type;
    private String name;
    private String mobile;
    private String address;
    private String province;
    private String city;
    /**
     * Null until setOrderItems runs; the getter hands back that same list, not a copy.
     */
    private List<GoodsItem> orderItems;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<GoodsItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<GoodsItem> orderItems) {
        this.orderItems = orderItems;
    }
}
