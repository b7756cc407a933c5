/*
 * Carries a forum user's profile and session data: every field is a String except score. The
 * getters and setters store and return values unchanged, and the snake_case accessors mirror the
 * field names one for one. No method here checks, converts or links fields, so any meaning across
 * fields, such as the token against expire_time, is up to the code that reads them.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 论坛用户
 */
public class User {
	/**
	 * Time values stay as unparsed strings; any date format lives with whoever sets them.
	 */
	private String in_time;
	private String nickname;
	private String open_id;
	private String thirdlogin_type;
	/**
	 * score is the only numeric field and reads 0 when never set, while every String field reads
	 * null.
	 */
	private int score;
	private String expire_time;
	private String avatar;
	private String password;
	private String url;
	/**
	 * id is a string, not a number, so compare it with equals rather than ==.
	 */
	private String id;
	private String username;
	private String email;
	private String mission;
	/**
	 * token and expire_time are set separately; nothing here rejects a token past its expire_time.
	 */
	private String token;
	private String address;
	private String gender;
	private String signature;

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getThirdlogin_type() {
		return thirdlogin_type;
	}

	public void setThirdlogin_type(String thirdlogin_type) {
		this.thirdlogin_type = thirdlogin_type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMission() {
		return mission;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
