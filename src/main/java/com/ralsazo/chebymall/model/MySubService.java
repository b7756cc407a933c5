/*
 * One service attached to a product, such as installation, built once through the constructor and
 * read by getters. Serializable lets lists of it be passed as Intent extras. ServiceAdapter shows
 * the name, the price and the explanation of each service.
 */
package com.ralsazo.chebymall.model;

import java.io.Serializable;

/**
 * 商品附带的服务（安装等）
 */
public class MySubService implements Serializable {
    int id;//服务id
    String code;//服务编码
    String explain;//服务说明
    String type;//服务类型
    String status;//服务状态
    String price;//服务价格
    String name;//服务名称

    public MySubService(int id, String code, String explain, String type, String status, String price, String name) {
        this.id = id;
        this.code = code;
        this.explain = explain;
        this.type = type;
        this.status = status;
        this.price = price;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getExplain() {
        return explain;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }
}
