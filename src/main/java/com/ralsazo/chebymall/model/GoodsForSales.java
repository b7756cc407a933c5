/*
 * Record of one flash-sale item: its store, title, sale and original price, image, time window and
 * product code. All values are strings set once by the constructor and read through getters.
 */
package com.ralsazo.chebymall.model;

/**
 * 限时抢购商品
 */
public class GoodsForSales {
    String storeType;//店铺类型
    String storeName;//店铺名称
    String title;//商品名称
    String newPrice;//抢购价
    String oldPrice;//原价
    String proImg;//商品图片
    String startTime;//开始时间
    String endTime;//结束时间
    String proCode;//商品编码

    /**
     * Takes nine Strings in fixed order, storeType first and proCode last; swapping two arguments
     * still compiles, so callers must match them by position.
     */
    public GoodsForSales(String storeType, String storeName, String title, String newPrice, String oldPrice,
                         String proImg, String startTime, String endTime, String proCode) {
        this.storeType = storeType;
        this.storeName = storeName;
        this.title = title;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.proImg = proImg;
        this.startTime = startTime;
        this.endTime = endTime;
        this.proCode = proCode;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prices stay strings, so any arithmetic must parse them first.
     */
    public String getNewPrice() {
        return newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getProImg() {
        return proImg;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getProCode() {
        return proCode;
    }
}
