package com.ralsazo.yangche.http.model;

/**
 * 汽车品牌
 */
public class CarModel {
	private int brand_id;
	private String brand_name;
	private String brand_pic;

	public CarModel(int brand_id, String brand_name, String brand_pic) {
		this.brand_id = brand_id;
		this.brand_name = brand_name;
		this.brand_pic = brand_pic;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}
}
