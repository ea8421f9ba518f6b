package com.torravex.model;

import java.util.List;
import java.util.Map;

/**
 * One goods line of a store: a row of the store search (productDetail, keyed by the column keys)
 * and the keys it is shown by, as StoreOutParam.GoodsItem carries them.
 */
public final class StoreGoodsEntity {
    private Map<String, String> productDetail;
    private List<String> displayKeys;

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
}
