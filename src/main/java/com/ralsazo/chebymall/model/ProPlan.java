/*
 * Promotion plan holding a start, an end, a description and a seller name, set once in the
 * constructor. Serializable lets it be put into an Intent. PlanAdapter joins start and end into
 * one time text.
 */
package com.ralsazo.chebymall.model;

import java.io.Serializable;

/**
 * 促销方案（购物车、商品详情页 → SubPlanActivity）
 */
public class ProPlan implements Serializable {
    String start;//开始时间
    String end;//结束时间
    String description;//方案说明
    String sellerName;//店铺名称

    public ProPlan(String start, String end, String description, String sellerName) {
        this.start = start;
        this.end = end;
        this.description = description;
        this.sellerName = sellerName;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDescription() {
        return description;
    }

    public String getSellerName() {
        return sellerName;
    }
}
