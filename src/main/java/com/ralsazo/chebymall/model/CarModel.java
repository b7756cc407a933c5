/*
 * Plain holder for one car brand: its id, display name and icon, set through the all-fields
 * constructor or the setters. LeftAdapter shows the name of each brand.
 */
package com.ralsazo.chebymall.model;

/**
 * 汽车品牌（左侧列表）
 */
public class CarModel {
    int brand_id;//品牌id
    String brand_name;//品牌名称
    String brand_pic;//品牌图标

    /**
     * The no-argument constructor lets a brand be created empty and filled through the setters.
     */
    public CarModel() {
    }

    public CarModel(int brand_id, String brand_name, String brand_pic) {
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.brand_pic = brand_pic;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setBrand_pic(String brand_pic) {
        this.brand_pic = brand_pic;
    }
}
