/*
 * Holds a user's basic profile (address, name, phone, id and photo location) as five String fields
 * with plain accessors and a toString.
 */
package com.ralsazo.yangche.http.model;

public class UserInfo {
	private String home_address;  //地址
	private String user_name; //用户姓名
	private String phone_num; //手机
	/**
	 * user_id is a String here, while the other model classes keep ids as int, so values must be
	 * parsed when moved between them.
	 */
	private String user_id; //编号
	private String photo; // 七牛地址
	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getHome_address() {
		return home_address;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getPhoto() {
		return photo;
	}
	@Override
	public String toString() {
		// The printed label is UserInfoBean rather than the class name, and all five fields appear
		// in declaration order.
		return "UserInfoBean [home_address=" + home_address + ", user_name="
				+ user_name + ", phone_num=" + phone_num + ", user_id="
				+ user_id + ", photo=" + photo + "]";
	}
	
	
}
