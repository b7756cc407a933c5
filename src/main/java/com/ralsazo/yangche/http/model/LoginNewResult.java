/*
 * Immutable login response that bundles the outcome (a description and a String result) with the
 * user's id, name, address, phone number and photo, an open name and password, an access and
 * refresh token pair, an expiry value and a recommend code. Every value is passed positionally to
 * one constructor and afterwards only read through getters.
 */
package com.ralsazo.yangche.http.model;

/**
 * 登录返回结果
 */
public class LoginNewResult {
	private String description;
	private String result;
	private String user_id;
	private String user_name;
	private String home_address;
	private String phone_num;
	private String photo;
	private String open_name;
	private String open_pwd;
	private String access_token;
	private String refresh_token;
	/**
	 * expires_in is stored as a String, so any arithmetic on it needs parsing first.
	 */
	private String expires_in;
	private String recommend_code;

	/**
	 * All thirteen parameters are Strings, so two swapped arguments still compile; every call site
	 * has to follow this exact order.
	 */
	public LoginNewResult(String description, String result, String user_id, String user_name, String home_address, String phone_num, String photo, String open_name, String open_pwd, String access_token, String refresh_token, String expires_in, String recommend_code) {
		this.description = description;
		this.result = result;
		this.user_id = user_id;
		this.user_name = user_name;
		this.home_address = home_address;
		this.phone_num = phone_num;
		this.photo = photo;
		this.open_name = open_name;
		this.open_pwd = open_pwd;
		this.access_token = access_token;
		this.refresh_token = refresh_token;
		this.expires_in = expires_in;
		this.recommend_code = recommend_code;
	}

	public String getDescription() {
		return description;
	}

	public String getResult() {
		return result;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHome_address() {
		return home_address;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public String getPhoto() {
		return photo;
	}

	public String getOpen_name() {
		return open_name;
	}

	public String getOpen_pwd() {
		return open_pwd;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getRecommend_code() {
		return recommend_code;
	}
}
