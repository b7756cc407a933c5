/*
 * A profile record set by the constructor. Only the nickname, picture URL, rank and area have
 * getters; id, mechanic and type stay package-private.
 */
package com.ralsazo.consult.javabean;

/**
 * 用户资料：技工资料（type 1）或用户资料（type 0）
 */
public class MyInfoDetailResponse {
	int id;
	String nick_name;
	String pic_url;
	String rank;
	String mechanic;
	String area;
	int type;

	public MyInfoDetailResponse(int id, String nick_name, String pic_url, String rank, String mechanic, String area, int type) {
		this.id = id;
		this.nick_name = nick_name;
		this.pic_url = pic_url;
		this.rank = rank;
		this.mechanic = mechanic;
		this.area = area;
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getRank() {
		return rank;
	}

	public String getArea() {
		return area;
	}
}
