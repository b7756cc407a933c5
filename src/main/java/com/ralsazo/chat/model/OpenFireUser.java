/*
 * Holds a user's login name and password together with profile data (id, type, phone number,
 * photo, nick) and session values (access token, udid). Three constructors fill progressively more
 * of these fields, and the setters let callers complete the rest later.
 */
package com.ralsazo.chat.model;

public class OpenFireUser {
	private String open_name;
	private String open_pwd;
	private String id;
	/**
	 * Defaults to 0 when the two-argument constructor is used.
	 */
	private int type;
	private String phone_num;
	private String photo;
	private String nick;
	private String access_token;
	private String udid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getOpen_name() {
		return open_name;
	}

	public void setOpen_name(String open_name) {
		this.open_name = open_name;
	}

	public String getOpen_pwd() {
		return open_pwd;
	}

	public void setOpen_pwd(String open_pwd) {
		this.open_pwd = open_pwd;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Sets only the login pair; every other string stays null and type stays 0 until its setter is
	 * called.
	 */
	public OpenFireUser(String open_name, String open_pwd) {
		this.open_name = open_name;
		this.open_pwd = open_pwd;
	}

	/**
	 * Fills the login pair and profile but leaves access_token and udid null.
	 */
	public OpenFireUser(String id, String open_name, String open_pwd, int type,
			String phone_num, String photo, String nick) {
		this.id = id;
		this.open_name = open_name;
		this.open_pwd = open_pwd;
		this.type = type;
		this.phone_num = phone_num;
		this.photo = photo;
		this.nick = nick;
	}

	/**
	 * The only constructor that assigns every field at once.
	 */
	public OpenFireUser(String id, String open_name, String open_pwd, int type,
			String phone_num, String photo, String nick, String access_token,
			String udid) {
		this.id = id;
		this.open_name = open_name;
		this.open_pwd = open_pwd;
		this.type = type;
		this.phone_num = phone_num;
		this.photo = photo;
		this.nick = nick;
		this.access_token = access_token;
		this.udid = udid;
	}

	@Override
	public String toString() {
		// Prints id, login name, password, phone number, photo and nick; type, access_token and
		// udid are not included.
		return "OpenFireUser [id=" + id + ", open_name=" + open_name
				+ ", open_pwd=" + open_pwd + ", phone_num=" + phone_num
				+ ", photo=" + photo + ", nick=" + nick + "]";
	}

}
