/*
 * Describes one purchasable variant of a product: its id, image, price, size, colour, extra
 * parameter, stock, purchase limit, category and offered services. Values are kept as the strings
 * given to the constructor, and only param can be changed afterwards.
 */
package com.ralsazo.chebymall.model;

import java.util.ArrayList;

/**
 * 子件的规格参数（尺寸、颜色、参数）及其库存、价格、服务
 */
public class ProductParams {
    String productId;//产品id
    String imagePath;//图片链接
    String price;//价格
    String size;//尺寸
    String color;//颜色
    String param;//参数
    String stock;//库存
    String maxAmount;//限购数量
    String categoryId;//产品categoryId
    /**
     * Kept by reference, so callers of getServices see later changes to the same list; it is null
     * if null was passed in.
     */
    ArrayList<MySubService> services;//产品服务

    public ProductParams(String productId, String imagePath, String price, String size, String color, String param,
                         String stock, String maxAmount, String categoryId, ArrayList<MySubService> services) {
        this.productId = productId;
        this.imagePath = imagePath;
        this.price = price;
        this.size = size;
        this.color = color;
        this.param = param;
        this.stock = stock;
        this.maxAmount = maxAmount;
        this.categoryId = categoryId;
        this.services = services;
    }

    public String getProductId() {
        return productId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStock() {
        return stock;
    }

    public ArrayList<MySubService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        // imagePath, categoryId and services are not part of this text.
        return "ProductParams{productId=" + productId + ", size=" + size + ", color=" + color + ", param=" + param
                + ", price=" + price + ", stock=" + stock + ", maxAmount=" + maxAmount + "}";
    }
}
