/*
 * Mutable record of one shopping-cart line, holding the item, its quantity, prices, subtotals,
 * install option and status flags, all as Strings with plain accessors. No method computes
 * anything. Derived values such as subtotal and installSubtotal are therefore stored exactly as
 * set and do not follow later changes to amount or price.
 */
package com.ralsazo.chebymall.response;

public class StringShopppingCartDetail {

	private String cartDetailId; //购物车详情id
	private String cartId;
	private String warehouseCode;
	private String categoryId; //车型id
	/**
	 * Whether install is offered is a separate text flag from installStatus, which records whether
	 * it was chosen.
	 */
	private String isAffordInstall;  //是否支持安装
	/**
	 * Quantity as text; parse before multiplying, and note that changing it does not update
	 * subtotal.
	 */
	private String amount;
	private String inventoryStatus;
	/**
	 * Stock count kept apart from inventoryStatus; nothing here keeps the two consistent.
	 */
	private String inventoryAmount;

	public String getInventoryAmount() {
		return inventoryAmount;
	}

	public void setInventoryAmount(String inventoryAmount) {
		this.inventoryAmount = inventoryAmount;
	}

	/**
	 * Checked state kept as a String, so compare it as text and allow for null.
	 */
	private String ischecked;
	/**
	 * Order status text with no fixed values defined in this class.
	 */
	private String orderStatus;

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCartDetailId() {
		return cartDetailId;
	}

	public void setCartDetailId(String cartDetailId) {
		this.cartDetailId = cartDetailId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public String getChitemId() {
		return chitemId;
	}

	public void setChitemId(String chitemId) {
		this.chitemId = chitemId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getInstallAmount() {
		return installAmount;
	}

	public void setInstallAmount(String installAmount) {
		this.installAmount = installAmount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInventoryStatus() {
		return inventoryStatus;
	}

	public void setInventoryStatus(String inventoryStatus) {
		this.inventoryStatus = inventoryStatus;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getWheelTyreId() {
		return wheelTyreId;
	}

	public void setWheelTyreId(String wheelTyreId) {
		this.wheelTyreId = wheelTyreId;
	}

	public String getWhellTyrePrice() {
		return whellTyrePrice;
	}

	public void setWhellTyrePrice(String whellTyrePrice) {
		this.whellTyrePrice = whellTyrePrice;
	}

	public String getItemTypeSign() {
		return itemTypeSign;
	}

	public void setItemTypeSign(String itemTypeSign) {
		this.itemTypeSign = itemTypeSign;
	}

	public String getItemDescribe() {
		return itemDescribe;
	}

	public void setItemDescribe(String itemDescribe) {
		this.itemDescribe = itemDescribe;
	}

	public String getOriginalChildItemid() {
		return originalChildItemid;
	}

	public void setOriginalChildItemid(String originalChildItemid) {
		this.originalChildItemid = originalChildItemid;
	}

	public String getIsAffordInstall() {
		return isAffordInstall;
	}

	public void setIsAffordInstall(String isAffordInstall) {
		this.isAffordInstall = isAffordInstall;
	}

	public String getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInstallPrice() {
		return installPrice;
	}

	public void setInstallPrice(String installPrice) {
		this.installPrice = installPrice;
	}

	public String getInstallSubtotal() {
		return installSubtotal;
	}

	public void setInstallSubtotal(String installSubtotal) {
		this.installSubtotal = installSubtotal;
	}

	public String getInstallDescribe() {
		return installDescribe;
	}

	public void setInstallDescribe(String installDescribe) {
		this.installDescribe = installDescribe;
	}

	private String chitemId;//轮胎id
	private String installAmount; //安装
	private String addDate;    //前台隐藏数据
	/**
	 * Unit price as text; see subtotal for how changes to it are not carried through.
	 */
	private String price;   //C端单价
	private String color;   //商品颜色
	private String size; //商品尺寸
	private String image;//商品图片
	private String title;//商品名称
	private String itemId;//商品uuid
	/**
	 * Stored as given: with finalPrice 350.00 and amount 2 the formula yields 700.00, but calling
	 * setAmount("3") leaves subtotal at 700.00 until setSubtotal is called.
	 */
	private String subtotal;//小计=finalPrice*amount（C端）
	/**
	 * May be null as well as empty, so test both before assuming a linked ID exists.
	 */
	private String wheelTyreId;//对应轮毂ID（没有则为空）
	/**
	 * Spelled whell in its accessors, getWhellTyrePrice and setWhellTyrePrice, unlike wheelTyreId;
	 * name-based lookups must match that spelling.
	 */
	private String whellTyrePrice;//轮毂单价
	/**
	 * The values are strings, so "-1" must be compared as text; parsing to int fails on null.
	 */
	private String itemTypeSign;//0:普通轮胎,1:专检轮胎 -1:配件
	private String itemDescribe;//商品描述
	/**
	 * Trailing id is lowercase, as in getOriginalChildItemid, unlike childItemId elsewhere.
	 */
	private String originalChildItemid;//轮毂对应原子件id
	private String installStatus;//是否已经选择安装 0 未选择 1选择
	private String serviceName;//商品安装名称
	private String installPrice;//轮胎安装价格
	/**
	 * Like subtotal, stored as set and not recomputed when installAmount or installPrice changes.
	 */
	private String installSubtotal;//安装小计
	private String installDescribe; //安装描述
	public String getIschecked() {
		return ischecked;
	}

	public void setIschecked(String ischecked) {
		this.ischecked = ischecked;
	}
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
