/*
 * Request body for a new pay-and-deliver order, filled through setters; which of its two payload
 * fields is set depends on warehouseType, and the class itself enforces neither choice.
 */
package com.torravex.model;

import java.util.List;

/**
 * Body of a new pay-and-deliver order: either deliveryOrdern (warehouseType 2) or
 * listOfOrderItem (warehouseType 1) is set.
 */
public final class OrderParam {
    private int type;
    private int warehouseType;
    /**
     * Boxed Float so total and deposit can stay null when not given, unlike type and
     * warehouseType, which read as 0 if never set.
     */
    private Float total;
    private Float deposit;
    private OrderEntity.DeliveryOrdernEntity deliveryOrdern;
    /**
     * Reuses StoreOutParam.GoodsItem for item lines, so a change there also changes this body.
     */
    private List<StoreOutParam.GoodsItem> listOfOrderItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWarehouseType() {
        return warehouseType;
    }

    public void setWarehouseType(int warehouseType) {
        this.warehouseType = warehouseType;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Float getDeposit() {
        return deposit;
    }

    public void setDeposit(Float deposit) {
        this.deposit = deposit;
    }

    public OrderEntity.DeliveryOrdernEntity getDeliveryOrdern() {
        return deliveryOrdern;
    }

    public void setDeliveryOrdern(OrderEntity.DeliveryOrdernEntity deliveryOrdern) {
        this.deliveryOrdern = deliveryOrdern;
    }

    public List<StoreOutParam.GoodsItem> getListOfOrderItem() {
        return listOfOrderItem;
    }

    public void setListOfOrderItem(List<StoreOutParam.GoodsItem> listOfOrderItem) {
        this.listOfOrderItem = listOfOrderItem;
    }
}
