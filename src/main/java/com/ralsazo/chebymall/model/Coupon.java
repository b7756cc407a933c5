/*
 * Value object for one shop coupon, built once through the eight-argument constructor and read
 * through getters. Serializable lets instances be put into an Intent or Bundle as extras.
 */
package com.ralsazo.chebymall.model;

import java.io.Serializable;

/**
 * 店铺可领优惠券（购物车、商品详情页 → SubCouponActivity）
 */
public class Coupon implements Serializable {
    String id;//优惠券规则id
    String limit;//使用门槛
    String num;//剩余数量
    String start;//生效日期
    String name;//名称
    String value;//面值或折扣
    String type;//类型
    String end;//截止日期

    /**
     * The parameter order is fixed: limit and num come before start, name and value, and end comes
     * last. Because every parameter is a String, a swapped argument still compiles.
     */
    public Coupon(String id, String limit, String num, String start, String name, String value, String type, String end) {
        this.id = id;
        this.limit = limit;
        this.num = num;
        this.start = start;
        this.name = name;
        this.value = value;
        this.type = type;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public String getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getEnd() {
        return end;
    }
}
