/*
 * Mutable record of one sales-list entry whose seven fields are all Strings. The no-argument
 * constructor leaves every field null for filling through setters. The seven-argument constructor
 * assigns each parameter to the field of the same name.
 */
package com.ralsazo.chebymall.response;

public class SalesList {
	public SalesList(){
	}
	/**
	 * All seven parameters are Strings, so passing them out of order compiles silently and stores
	 * values in the wrong fields.
	 */
	public SalesList(String chitemId, String chitemName, String chitemPage, String chitemPrice, String color, String id, String salesVolume) {
		super();
		this.chitemId = chitemId;
		this.chitemName = chitemName;
		this.chitemPage = chitemPage;
		this.chitemPrice = chitemPrice;
		this.color = color;
		this.id = id;
		this.salesVolume = salesVolume;
	}
	private String chitemId;
	private String chitemName;
	private String chitemPage;
	private String chitemPrice;
	private String color;
	private String id;
	/**
	 * Sales volume is text; parse it before sorting or summing entries.
	 */
	private String salesVolume;
	public String getChitemId() {
		return chitemId;
	}
	public void setChitemId(String chitemId) {
		this.chitemId = chitemId;
	}
	public String getChitemName() {
		return chitemName;
	}
	public void setChitemName(String chitemName) {
		this.chitemName = chitemName;
	}
	public String getChitemPrice() {
		return chitemPrice;
	}
	public void setChitemPrice(String chitemPrice) {
		this.chitemPrice = chitemPrice;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSalesVolume() {
		return salesVolume;
	}
	public void setSalesVolume(String salesVolume) {
		this.salesVolume = salesVolume;
	}
	public String getChitemPage() {
		return chitemPage;
	}
	public void setChitemPage(String chitemPage) {
		this.chitemPage = chitemPage;
	}
	
}
