/*
 * A question detail record filled entirely by the constructor. detail and answer_number have no
 * getters, so only code in the same package sees them. The answer count and the solved flag are
 * kept as strings.
 */
package com.ralsazo.consult.javabean;

/**
 * 问题详情
 */
public class DetailQuestion {
	String id;
	int classification_id;
	String text;
	String detail;
	String time;
	UserInfo userInfo;
	String answer_number;
	/**
	 * Held as a String, so callers compare it as text rather than as a number.
	 */
	String solved;
	String url;
	String carType;

	public DetailQuestion(String id, int classification_id, String text, String detail, String time, UserInfo userInfo, String answer_number, String solved, String url, String carType) {
		this.id = id;
		this.classification_id = classification_id;
		this.text = text;
		this.detail = detail;
		this.time = time;
		this.userInfo = userInfo;
		this.answer_number = answer_number;
		this.solved = solved;
		this.url = url;
		this.carType = carType;
	}

	public String getId() {
		return id;
	}

	public int getClassification_id() {
		return classification_id;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getSolved() {
		return solved;
	}

	public String getUrl() {
		return url;
	}

	public String getCarType() {
		return carType;
	}
}
