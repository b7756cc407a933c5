/*
 * The person who asked or answered, set by the constructor. phone_number has no getter, and
 * getType returns the numeric kind described in the class note.
 */
package com.ralsazo.consult.javabean;

/**
 * 提问或回答的用户；type 1 为技工
 */
public class UserInfo {
	String id;
	String nick_name;
	String phone_number;
	int type;
	String url;

	public UserInfo(String id, String nick_name, String phone_number, int type, String url) {
		this.id = id;
		this.nick_name = nick_name;
		this.phone_number = phone_number;
		this.type = type;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
