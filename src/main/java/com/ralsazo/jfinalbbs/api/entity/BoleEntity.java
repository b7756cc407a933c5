/*
 * Plain holder of string fields for one post record, each with a getter and a setter that do no
 * checks. Every field, even counts and flags, is a String, so callers must parse numbers
 * themselves. A missing value stays null.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 博乐奖帖子
 */
public class BoleEntity {
	private String activit_id;
	private String title;
	private String s_id;
	private String nickname;
	private String id;
	private String image;
	private String avatar;
	/**
	 * bole_count is kept as text; turning it into a number, and handling null or non-numeric text,
	 * is left to the reader.
	 */
	private String bole_count;
	private String one_img;
	private String author_id;
	/**
	 * bole_flag is stored as given with no set of allowed values checked here.
	 */
	private String bole_flag;

	public String getActivit_id() {
		return activit_id;
	}

	public void setActivit_id(String activit_id) {
		this.activit_id = activit_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBole_count() {
		return bole_count;
	}

	public void setBole_count(String bole_count) {
		this.bole_count = bole_count;
	}

	public String getOne_img() {
		return one_img;
	}

	public void setOne_img(String one_img) {
		this.one_img = one_img;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getBole_flag() {
		return bole_flag;
	}

	public void setBole_flag(String bole_flag) {
		this.bole_flag = bole_flag;
	}
}
