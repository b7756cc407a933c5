/*
 * Mutable holder for the parameters a payment client needs: app id, partner id, prepay id, nonce
 * string, timestamp and signature, each a String with plain accessors and no validation.
 */
package com.ralsazo.yangche.http.model;

/**
 * 微信预支付信息
 */
public class WxPrepayInfo {
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	/**
	 * The timestamp is a String, so whatever textual form the setter receives is kept exactly.
	 */
	private String timestamp;
	/**
	 * The signature is stored as given; nothing here computes or verifies it.
	 */
	private String sign;
	private String description;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
