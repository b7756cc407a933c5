/*
 * Mutable record of one child item's specification, pricing and status values, every one a String
 * with a plain getter and setter and no logic. Flags such as status and checkFocus are text, so
 * comparisons must be made against strings like "1" rather than ints. Any field may be null until
 * its setter is called.
 */
package com.ralsazo.chebymall.response;

public class StringChildItem {
	private String childItemId;
	private String itemId;
	private String categoryId;
	private String color;
	/**
	 * A single string here, unlike the array and list forms kept in AppPageDetail; converting
	 * between them is left to callers.
	 */
	private String colorImage;
	private String size;
	private String name;
	/**
	 * Separate from status; nothing in this class relates the two or restricts its values.
	 */
	private String proStatus;
	private String weight;// 重量
	private String et;// 偏距
	private String cb;// 中心孔直径
	/**
	 * Test with "1".equals(getStatus()) so a null status counts as not on shelf rather than
	 * throwing.
	 */
	private String status;// 上下架标识 1上架 0 下架
	private String pcd;// 五孔距
	/**
	 * Hole count and radius sit beside pcd as separate strings; nothing here derives one from the
	 * others.
	 */
	private String pcdHoleSite;// 螺栓孔数
	private String pcdRadius;// 孔距
	private String j;// 凸度
	private String banner;
	private String treadWidth;// 胎面宽度
	private String flatRatio;// 扁平比
	
	public String getColorImage() {
		return colorImage;
	}
	public void setColorImage(String colorImage) {
		this.colorImage = colorImage;
	}
	private String deadweightratio;// 负重
	private String speedRating;// 速度级别
	private String season;// 季节性
	/**
	 * One title string, where AppPageDetail keeps cTitle and pTitle separately.
	 */
	private String title;// 标题
	/**
	 * Spelled checkFocus here but checkFous in AppPageDetail, so code copying between the two must
	 * map each name explicitly.
	 */
	private String checkFocus;//专检标志
	/**
	 * Text, so a value such as "700.00" must be parsed before arithmetic; no currency or precision
	 * is enforced here.
	 */
	private String price;//车型专价
	public String getChildItemId() {
		return childItemId;
	}
	public void setChildItemId(String childItemId) {
		this.childItemId = childItemId;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProStatus() {
		return proStatus;
	}
	public void setProStatus(String proStatus) {
		this.proStatus = proStatus;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getEt() {
		return et;
	}
	public void setEt(String et) {
		this.et = et;
	}
	public String getCb() {
		return cb;
	}
	public void setCb(String cb) {
		this.cb = cb;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPcd() {
		return pcd;
	}
	public void setPcd(String pcd) {
		this.pcd = pcd;
	}
	public String getPcdHoleSite() {
		return pcdHoleSite;
	}
	public void setPcdHoleSite(String pcdHoleSite) {
		this.pcdHoleSite = pcdHoleSite;
	}
	public String getPcdRadius() {
		return pcdRadius;
	}
	public void setPcdRadius(String pcdRadius) {
		this.pcdRadius = pcdRadius;
	}
	public String getJ() {
		return j;
	}
	public void setJ(String j) {
		this.j = j;
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public String getTreadWidth() {
		return treadWidth;
	}
	public void setTreadWidth(String treadWidth) {
		this.treadWidth = treadWidth;
	}
	public String getFlatRatio() {
		return flatRatio;
	}
	public void setFlatRatio(String flatRatio) {
		this.flatRatio = flatRatio;
	}
	public String getDeadweightratio() {
		return deadweightratio;
	}
	public void setDeadweightratio(String deadweightratio) {
		this.deadweightratio = deadweightratio;
	}
	public String getSpeedRating() {
		return speedRating;
	}
	public void setSpeedRating(String speedRating) {
		this.speedRating = speedRating;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCheckFocus() {
		return checkFocus;
	}
	public void setCheckFocus(String checkFocus) {
		this.checkFocus = checkFocus;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
