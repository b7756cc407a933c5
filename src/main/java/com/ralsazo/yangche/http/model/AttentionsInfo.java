/*
 * Holds six values, set and read only through plain setter and getter pairs. Nothing is validated
 * or derived, so a field that is never set keeps its Java default of 0, 0.0 or null.
 */
package com.ralsazo.yangche.http.model;

public class AttentionsInfo {
	private int mc_id;
	private int renqi;
	private String mc_name;
	private int numbers;
	private double star;
	private String pic_url;
	public void setMc_id(int mc_id) {
		this.mc_id = mc_id;
	}
	public void setRenqi(int renqi) {
		this.renqi = renqi;
	}
	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}
	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}
	public void setStar(double star) {
		this.star = star;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public int getMc_id() {
		return mc_id;
	}
	public int getRenqi() {
		return renqi;
	}
	public String getMc_name() {
		return mc_name;
	}
	public int getNumbers() {
		return numbers;
	}
	public double getStar() {
		return star;
	}
	public String getPic_url() {
		return pic_url;
	}
	
}
