/*
 * Holds one answer: its id, favor count, author, time, text and support flag, all set by the
 * constructor and changeable through setters.
 */
package com.ralsazo.consult.javabean;

// 采纳的回答或对某个问题的回答
public class AnswerListAdoptedOrAnswer {
	int id;
	int favor_number;
	UserInfo user;
	/**
	 * Kept as the string given to the constructor; no parsing is done here.
	 */
	String time;
	String text;
	/**
	 * Kept as an int; this class gives its values no meaning.
	 */
	int is_support;
	public AnswerListAdoptedOrAnswer(int id, int favor_number, UserInfo user,
			String time, String text, int is_support) {
		super();
		this.id = id;
		this.favor_number = favor_number;
		this.user = user;
		this.time = time;
		this.text = text;
		this.is_support = is_support;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFavor_number() {
		return favor_number;
	}
	public void setFavor_number(int favor_number) {
		this.favor_number = favor_number;
	}
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getIs_support() {
		return is_support;
	}
	public void setIs_support(int is_support) {
		this.is_support = is_support;
	}
	@Override
	public String toString() {
		// The user part uses UserInfo's own toString.
		return "AnswerListAdoptedOrAnswer [id=" + id + ", favor_number="
				+ favor_number + ", user=" + user + ", time=" + time
				+ ", text=" + text + ", is_support=" + is_support + "]";
	}
	
	
}
