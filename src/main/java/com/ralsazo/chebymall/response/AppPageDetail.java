/*
 * Mutable bean of product-detail values with only getters and setters, so it does no parsing or
 * checking of its own. Every scalar is a String that stays null until set, including price, stock,
 * maximum quantity and review count, so callers must parse it and handle null or non-numeric text.
 * Color images are held twice, as a String array and as a List, and nothing keeps the two in step.
 */
package com.ralsazo.chebymall.response;

import java.util.List;

public class AppPageDetail {
	/**
	 * Set only through setColorImage; setAllColorImg does not touch it, and the reverse holds too.
	 */
	private String [] colorImage;
	private String inventoryAmount;
	/**
	 * Stored apart from checkFous; setting either leaves the other unchanged.
	 */
	private String checkFousId;
	private String installPrice;
	public String getCheckFousId() {
		return checkFousId;
	}
	public void setCheckFousId(String checkFousId) {
		this.checkFousId = checkFousId;
	}
	public String getIsSendTo() {
		return isSendTo;
	}
	public void setIsSendTo(String isSendTo) {
		this.isSendTo = isSendTo;
	}
	public String getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	/**
	 * Kept as text, so a limit such as "5" must be parsed before comparing it with a chosen
	 * quantity, and null means it was never set.
	 */
	private String maxNum;//可购买最大数量
	private String isSendTo;
	/**
	 * Province, city and area are three independent strings; no setter fills the others or checks
	 * that they agree.
	 */
	private String province;
	private String city;
	private String area;
	public List<String> getAllColorImg() {
		return allColorImg;
	}
	public void setAllColorImg(List<String> allColorImg) {
		this.allColorImg = allColorImg;
	}
	public String getInventoryAmount() {
		return inventoryAmount;
	}
	public void setInventoryAmount(String inventoryAmount) {
		this.inventoryAmount = inventoryAmount;
	}
	/**
	 * List form of color images; getAllColorImg returns this reference directly.
	 */
	private List<String> allColorImg;
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getInstallPrice() {
		return installPrice;
	}
	public void setInstallPrice(String installPrice) {
		this.installPrice = installPrice;
	}
	public String getCb() {
		return cb;
	}
	public void setCb(String cb) {
		this.cb = cb;
	}
	public String getCheckFous() {
		return checkFous;
	}
	public void setCheckFous(String checkFous) {
		this.checkFous = checkFous;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * Returns the stored array itself, so element changes made by a caller show up in this object.
	 */
	public String [] getColorImage() {
		return colorImage;
	}
	/**
	 * Keeps the caller's array reference rather than a copy, so later edits to that array change
	 * this object.
	 */
	public void setColorImage(String [] colorImage) {
		this.colorImage = colorImage;
	}
	public String getDeadweightratio() {
		return deadweightratio;
	}
	public void setDeadweightratio(String deadweightratio) {
		this.deadweightratio = deadweightratio;
	}
	public String getEt() {
		return et;
	}
	public void setEt(String et) {
		this.et = et;
	}

	public String getFlatRatio() {
		return flatRatio;
	}
	public void setFlatRatio(String flatRatio) {
		this.flatRatio = flatRatio;
	}
	public String getChildItemId() {
		return childItemId;
	}
	public void setChildItemId(String childItemId) {
		this.childItemId = childItemId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getJ() {
		return j;
	}
	public void setJ(String j) {
		this.j = j;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getSpeedRating() {
		return speedRating;
	}
	public void setSpeedRating(String speedRating) {
		this.speedRating = speedRating;
	}
	public String getcTitle() {
		return cTitle;
	}
	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}
	public String getTreadWidth() {
		return treadWidth;
	}
	public void setTreadWidth(String treadWidth) {
		this.treadWidth = treadWidth;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * Returns the stored list reference, so a caller adding to it alters this object's detail
	 * list.
	 */
	public List<String> getFormatDetail() {
		return formatDetail;
	}
	public void setFormatDetail(List<String> formatDetail) {
		this.formatDetail = formatDetail;
	}
	
	private String pcd;//五孔距
	private String pcdHoleSite;//螺栓孔数
	private String pcdRadius;//孔距
	private String j;//凸度
	private String et;//偏距
	private String cb;//中心孔直径
	private String weight;//重量
	private String size;//尺寸
	private String deadweightratio;//负载指数
	private String speedRating;//速度级别
	private String season;//季节性
	private String treadWidth;//胎面宽度
	private String flatRatio;//扁平比
	private String color;
	private String categoryId;
	private String childItemId;
	private String price;//价格C
	private String checkFous;//异形件标志
	/**
	 * Compare as text, for example "1".equals(getInstallStatus()), since the flag is a String and
	 * may be null.
	 */
	private String installStatus;// 0 非专检 1专检
	private String banner;
	private String itemId;
	private List<String>formatDetail;
	/**
	 * A count held as text; parse it before arithmetic, and expect null until setAllEva is called.
	 */
	private String allEva;//产品评价总数
	public String getAllEva() {
		return allEva;
	}
	public void setAllEva(String allEva) {
		this.allEva = allEva;
	}
	public String getInstallStatus() {
		return installStatus;
	}
	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	private String surfaceStateDescription;//车型描述
	private String keywords;
	/**
	 * Accessors keep a lowercase letter after get/set, as in getcTitle and getpTitle, so lookups
	 * by accessor name must use that exact spelling.
	 */
	private String cTitle;
	public String getSurfaceStateDescription() {
		return surfaceStateDescription;
	}
	public void setSurfaceStateDescription(String surfaceStateDescription) {
		this.surfaceStateDescription = surfaceStateDescription;
	}
	public String getpTitle() {
		return pTitle;
	}
	public void setpTitle(String pTitle) {
		this.pTitle = pTitle;
	}
	public String getInveStatus() {
		return inveStatus;
	}
	public void setInveStatus(String inveStatus) {
		this.inveStatus = inveStatus;
	}
	/**
	 * Held apart from inventoryAmount; nothing here derives one from the other.
	 */
	private String inveStatus;
	
	private String pTitle;
	
}
