/*
 * Holds one coin record: a date, an operation description, the user and related ids, and a count.
 * Everything except num is a String stored as given.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 金币明细
 */
public class MyJinbi {
	private String date;
	private String uid;
	private String operate;
	/**
	 * num is the only int field, so it reads 0 when never set; no sign or range is enforced.
	 */
	private int num;
	private String id;
	private String op_type;
	private String rid;
	private String tid;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOp_type() {
		return op_type;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
