/*
 * Holds one contact as a mutable bean: an int type plus name, nickname, photo, user number, phone
 * number and relationship strings. Values come in through one of two constructors or the setters
 * and are read back through the getters or printed together by toString.
 */
package com.ralsazo.chat.model;

public class Friend {
	/**
	 * Fields have package access, so other classes in this package can read or assign them
	 * directly, bypassing the setters.
	 */
	int type;
	String name;

	String photo;
	String userNum;
	String phone_num;
	String relationship;
	String nickname;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * 
	 * @param type
	 *            类型
	 * @param name
	 *            名字
	 * @param photo
	 *            头像
	 * @param userNum
	 *            用户ID
	 * @param phone_num
	 *            手机号
	 * @param relationship
	 *            关系
	 */
	public Friend(int type, String name, String photo, String userNum,
			String phone_num, String relationship) {
		// This six-argument form never assigns nickname, so it stays null and toString prints
		// nickname=null.
		super();
		this.type = type;
		this.name = name;
		this.photo = photo;
		this.userNum = userNum;
		this.phone_num = phone_num;
		this.relationship = relationship;
	}

	public Friend(int type, String name, String nickname, String photo,
			String userNum, String phone_num, String relationship) {
		// Takes nickname third, before photo, which differs from the field order; callers must
		// match this argument order.
		super();
		this.type = type;
		this.name = name;
		this.nickname = nickname;
		this.photo = photo;
		this.userNum = userNum;
		this.phone_num = phone_num;
		this.relationship = relationship;
	}

	@Override
	public String toString() {
		// Prints every field, including a nickname that may be null.
		return "Friend [type=" + type + ", name=" + name + ", nickname="
				+ nickname + ", photo=" + photo + ", userNum=" + userNum
				+ ", phone_num=" + phone_num + ", relationship="
				+ relationship + "]";
	}

}
