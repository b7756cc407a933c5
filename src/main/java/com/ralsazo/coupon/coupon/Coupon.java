/*
 * A record for one kind of coupon, built in a single constructor call and read through getters.
 * tab has no getter, so only this class sees it. value is an int here, while MyCoupon keeps its
 * amounts as strings.
 */
package com.ralsazo.coupon.coupon;

/**
 * 可兑换的优惠券种类
 */
public class Coupon {
	private int value;
	private String id;
	private int series_type;
	private String type;
	private String url;
	private String des;
	private String tab;
	private String useLimit;

	public Coupon(int value, String id, int series_type, String type, String url, String des, String tab, String useLimit) {
		this.value = value;
		this.id = id;
		this.series_type = series_type;
		this.type = type;
		this.url = url;
		this.des = des;
		this.tab = tab;
		this.useLimit = useLimit;
	}

	public int getValue() {
		return value;
	}

	public String getId() {
		return id;
	}

	public int getSeries_type() {
		return series_type;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getDes() {
		return des;
	}

	public String getUseLimit() {
		return useLimit;
	}
}
