/*
 * Record of one finished order: integer status and ID fields, a double price, string timestamps
 * and a picture URL. Each field has a getter and setter that pass the value straight through. No
 * method checks or converts any field, so status codes and time strings keep whatever form the
 * caller supplied.
 */
package com.ralsazo.yangche.http.model;

public class FinishedOrderInfo {

	//投诉状态
	private int complaint_status;
		//状态
	private int bid_status;
	//订单描述ID
	private int task_id;
	//师傅接单的ID
	private int bid_id;
	//服务人的名字
	private String mc_name;
	//服务价格
	private double price;
	//拨打电话时间
	private String call_time;
	//救援的时间
	private String finish_time;
	//订单类型
	private String rescue_type;
	/**
	 * Like focuse below, this field has a getter and setter but is not included in toString.
	 */
	private String reserveTime;
	private String focuse;
	//图片
	private String pic_url;
	
	
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public int getComplaint_status() {
		return complaint_status;
	}
	public void setComplaint_status(int complaint_status) {
		this.complaint_status = complaint_status;
	}
	public int getBid_status() {
		return bid_status;
	}
	public void setBid_status(int bid_status) {
		this.bid_status = bid_status;
	}
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public int getBid_id() {
		return bid_id;
	}
	public void setBid_id(int bid_id) {
		this.bid_id = bid_id;
	}
	public String getMc_name() {
		return mc_name;
	}
	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getCall_time() {
		return call_time;
	}
	public void setCall_time(String call_time) {
		this.call_time = call_time;
	}
	public String getFinish_time() {
		return finish_time;
	}
	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}
	public String getRescue_type() {
		return rescue_type;
	}
	public void setRescue_type(String rescue_type) {
		this.rescue_type = rescue_type;
	}
	
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}
	
	public void setFocuse(String focuse) {
		this.focuse = focuse;
	}
	
	public String getReserveTime() {
		return reserveTime;
	}
	
	public String getFocuse() {
		return focuse;
	}
	
	/**
	 * Prints the nine fields from complaint_status to rescue_type. reserveTime, focuse and pic_url
	 * are left out, so their values never show in this output.
	 */
	@Override
	public String toString() {
		return "FinishedOrderInfo [complaint_status=" + complaint_status
				+ ", bid_status=" + bid_status + ", task_id=" + task_id
				+ ", bid_id=" + bid_id + ", mc_name=" + mc_name + ", price="
				+ price + ", call_time=" + call_time + ", finish_time="
				+ finish_time + ", rescue_type=" + rescue_type + "]";
	}
	
	
}
