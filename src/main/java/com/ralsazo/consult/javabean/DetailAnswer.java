/*
 * One answer to a question; the constructor sets every field and the getters read them back. Only
 * favor_number and is_support have setters, so the like count and support flag can change in place
 * while the rest stays fixed.
 */
package com.ralsazo.consult.javabean;

/**
 * 问题的一条回答（含最佳答案）
 */
public class DetailAnswer {
	String id;
	int favor_number;
	UserInfo user;
	String time;
	String text;
	int is_support;
	/**
	 * The array is stored and returned exactly as given, not copied.
	 */
	String[] images;

	public DetailAnswer(String id, int favor_number, UserInfo user, String time, String text, int is_support, String[] images) {
		this.id = id;
		this.favor_number = favor_number;
		this.user = user;
		this.time = time;
		this.text = text;
		this.is_support = is_support;
		this.images = images;
	}

	public String getId() {
		return id;
	}

	public int getFavor_number() {
		return favor_number;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public int getIs_support() {
		return is_support;
	}

	public String[] getImages() {
		return images;
	}

	public void setFavor_number(int favor_number) {
		this.favor_number = favor_number;
	}

	public void setIs_support(int is_support) {
		this.is_support = is_support;
	}
}
