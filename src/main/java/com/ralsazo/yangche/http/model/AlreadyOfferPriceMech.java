/*
 * Mutable record of one mechanic's offer: ids, name and picture URL as Strings, price and star
 * rating as floats, and a coordinate as doubles, all set and read through plain accessors with no
 * checks.
 */
package com.ralsazo.yangche.http.model;

/**
 * 已报价的技工
 */
public class AlreadyOfferPriceMech {
	private String bid_id;
	private String mc_id;
	private String mc_name;
	private String pic_url;
	/**
	 * Primitive float, so an unset price reads as 0 rather than null; a missing price can't be
	 * told apart from a zero price.
	 */
	private float price;
	private float star;
	/**
	 * Latitude and longitude are separate doubles with no range check.
	 */
	private double latitude;
	private double longitude;

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getMc_id() {
		return mc_id;
	}

	public void setMc_id(String mc_id) {
		this.mc_id = mc_id;
	}

	public String getMc_name() {
		return mc_name;
	}

	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
