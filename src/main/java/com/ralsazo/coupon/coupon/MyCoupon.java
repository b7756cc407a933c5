/*
 * A coupon held by the user, with every field a string. It implements Serializable so it can be
 * put into an Intent extra. Fields are set all at once by the full constructor or left null by the
 * empty one, and only description and money can be changed afterwards.
 */
package com.ralsazo.coupon.coupon;

import java.io.Serializable;

/**
 * 我的优惠券（可放入Intent传递）
 */
public class MyCoupon implements Serializable {
	/**
	 * A fixed value, so Java serialization checks compatibility against this number instead of one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * date and tab have no getters, so only this class reads them.
	 */
	private String date;
	private String value;
	private String discount;
	private String out_date;
	private String info;
	private String is_out;
	private String ori;
	private String url;
	private String reduce;
	private String series_type;
	private String status;
	private String type;
	private String limit;
	private String id;
	private String money;
	private String description;
	private String tab;
	private String remainDay;

	/**
	 * Leaves every field null, so every getter returns null until the setters are used.
	 */
	public MyCoupon() {
	}

	/**
	 * Arguments map to fields in the same order; swapping two adjacent strings at a call site
	 * still compiles but puts values in the wrong fields.
	 */
	public MyCoupon(String date, String value, String discount, String out_date, String info, String is_out, String ori, String url, String reduce, String series_type, String status, String type, String limit, String id, String money, String description, String tab, String remainDay) {
		this.date = date;
		this.value = value;
		this.discount = discount;
		this.out_date = out_date;
		this.info = info;
		this.is_out = is_out;
		this.ori = ori;
		this.url = url;
		this.reduce = reduce;
		this.series_type = series_type;
		this.status = status;
		this.type = type;
		this.limit = limit;
		this.id = id;
		this.money = money;
		this.description = description;
		this.tab = tab;
		this.remainDay = remainDay;
	}

	public String getValue() {
		return value;
	}

	public String getDiscount() {
		return discount;
	}

	public String getOut_date() {
		return out_date;
	}

	public String getInfo() {
		return info;
	}

	public String getIs_out() {
		return is_out;
	}

	public String getOri() {
		return ori;
	}

	public String getUrl() {
		return url;
	}

	public String getReduce() {
		return reduce;
	}

	public String getSeries_type() {
		return series_type;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getLimit() {
		return limit;
	}

	public String getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public String getDescription() {
		return description;
	}

	public String getRemainDay() {
		return remainDay;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
