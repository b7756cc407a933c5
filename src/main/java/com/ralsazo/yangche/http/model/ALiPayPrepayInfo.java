/*
 * Mutable holder for prepayment parameters, each a String read and written through plain
 * accessors. No field is validated, parsed or derived, so every value stays null until its setter
 * runs.
 */
package com.ralsazo.yangche.http.model;

/**
 * 支付宝预支付信息
 */
public class ALiPayPrepayInfo {
	private String partner;
	private String seller;
	private String privateKey;
	/**
	 * Kept as a String, so the amount keeps whatever textual form the setter receives; nothing
	 * here parses or rounds it.
	 */
	private String realPay;
	private String notify_url;
	private String describetion;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getRealPay() {
		return realPay;
	}

	public void setRealPay(String realPay) {
		this.realPay = realPay;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setDescribetion(String describetion) {
		this.describetion = describetion;
	}
}
