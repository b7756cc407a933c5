/*
 * Record of one comment with seven fields filled by setters. The only logic is a toString that
 * prints every field, including the rescue type.
 */
package com.ralsazo.yangche.http.model;

public class CommentInfo {
	private int id;
	private String user_name;
	/**
	 * A double here, while Mechanic and MechanicInfo keep their star values as float.
	 */
	private double star;
	private String user_url;
	/**
	 * Held as a plain string; no date parsing or format check happens here.
	 */
	private String date;
	private String comment;
	private String rescue_type;//救援类型
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public void setStar(double star) {
		this.star = star;
	}
	
	public void setUser_url(String user_url) {
		this.user_url = user_url;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setRescue_type(String rescue_type) {
		this.rescue_type = rescue_type;
	}
	
	public int getId() {
		return id;
	}
	
	public String getUser_name() {
		return user_name;
	}
	
	public double getStar() {
		return star;
	}
	
	public String getUser_url() {
		return user_url;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getComment() {
		return comment;
	}

	public String getRescue_type() {
		return rescue_type;
	}

	/**
	 * Unset string fields print as the text null, since string concatenation turns a null
	 * reference into "null".
	 */
	@Override
	public String toString() {
		return "CommentInfo [id=" + id + ", user_name=" + user_name
				+ ", star=" + star + ", user_url=" + user_url + ", date="
				+ date + ", comment=" + comment + ", rescue_type="
				+ rescue_type + "]";
	}
	
	
}
