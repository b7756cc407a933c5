/*
 * Describes the mechanic on an order in progress: bid and trade numbers, name, phone, rating,
 * completed-job count, position, avatar, opened job title and a list of comments. Each value lives
 * in its own field with a plain getter and setter, and only toString reads them together.
 */
package com.ralsazo.yangche.http.model;

import java.util.List;

public class UnderwayOrderInfo {

	private int bid_id;  //竞价编号
	private String trade_no;
	private int mc_id;  //机械师编号
	/**
	 * price is a double here but a float in OrderDetailInfo, and star is an int here but a double
	 * there. Copying between the two classes changes precision; casting a 4.5 rating to int gives
	 * 4.
	 */
	private double price; //价格
	private String mc_name;  //机械师姓名
	private String phone_num; //电话
	/**
	 * numbers holds the same completed-job count that OrderDetailInfo calls counts.
	 */
	private int numbers;  // 完成次数
	private int star;  //评星
	private double longitude; // 经度
	private double latitude; // 纬度
	/**
	 * As a List<?>, its elements can only be read as Object. setComment keeps the caller's own
	 * list, so later changes to that list show through getComment.
	 */
	private List<?> comment;
	private String pic_url; // 头像地址
	private String mechOpenName;//机械师开通职位名称
	public void setBid_id(int bid_id) {
		this.bid_id = bid_id;
	}
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
	public void setMc_id(int mc_id) {
		this.mc_id = mc_id;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setComment(List<?> comment) {
		this.comment = comment;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public int getBid_id() {
		return bid_id;
	}
	public String getTrade_no() {
		return trade_no;
	}
	public int getMc_id() {
		return mc_id;
	}
	public double getPrice() {
		return price;
	}
	public String getMc_name() {
		return mc_name;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public int getNumbers() {
		return numbers;
	}
	public int getStar() {
		return star;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public List<?> getComment() {
		return comment;
	}
	public String getPic_url() {
		return pic_url;
	}
	public String getMechOpenName() {
		return mechOpenName;
	}
	public void setMechOpenName(String mechOpenName) {
		this.mechOpenName = mechOpenName;
	}
	@Override
	public String toString() {
		// The comment list is printed through its own toString, so a long list makes this output
		// long too.
		return "UnderwayOrderInfo [bid_id=" + bid_id + ", trade_no="
				+ trade_no + ", mc_id=" + mc_id + ", price=" + price
				+ ", mc_name=" + mc_name + ", phone_num=" + phone_num
				+ ", numbers=" + numbers + ", star=" + star + ", longitude="
				+ longitude + ", latitude=" + latitude + ", comment=" + comment
				+ ", pic_url=" + pic_url + ", mechOpenName=" + mechOpenName
				+ "]";
	}
	
	
}
