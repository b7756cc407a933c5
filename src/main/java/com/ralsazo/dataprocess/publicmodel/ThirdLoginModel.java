/*
 * Holds the profile fields of a third-party login as plain strings, with a getter and a setter for
 * each field except birthday.
 */
package com.ralsazo.dataprocess.publicmodel;

/**
 * 第三方登录(QQ、微信)返回的用户资料
 */
public class ThirdLoginModel {
	private String loginType;
	private String openId;
	private String nickName;
	private String avatar;
	private String gender;
	/**
	 * birthday starts as an empty string and has no setter, so getBirthday returns "" unless this
	 * class changes it.
	 */
	private String birthday = "";
	private String thirdParam;

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getThirdParam() {
		return thirdParam;
	}

	public void setThirdParam(String thirdParam) {
		this.thirdParam = thirdParam;
	}
}
