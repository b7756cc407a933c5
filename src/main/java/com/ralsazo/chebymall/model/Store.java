/*
 * Mutable pair of a store id and a store image string, settable through the constructor or the two
 * setters.
 */
package com.ralsazo.chebymall.model;

public class Store {
    String storeId;
    String storeImg;

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public Store(String storeId, String storeImg) {
        this.storeId = storeId;
        this.storeImg = storeImg;
    }
}
