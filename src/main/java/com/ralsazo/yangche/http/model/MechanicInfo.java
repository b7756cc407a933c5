/*
 * Holds one mechanic's bid, rating, location and comment data with numeric IDs and price, plus a
 * raw JSON string of rescue types. Its only logic is getRescueTypeList, which parses that string
 * on every call and returns the JSON keys joined into one line. setRescueTypeList stores the text
 * as given, so the getter never returns the stored value itself.
 */
package com.ralsazo.yangche.http.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MechanicInfo {

	private int bid_id;
	private String trade_no; //汽修厂单号
	private int renqi;
	private int mc_id;
	private String mc_name;
	private int loginStatus;
	private float star;
	private String pic_url;
	private int isGuanZhu;
	private int price;
	private int numbers;
	private String phone_num;
	private double longitude;
	private double latitude;
	private List<CommentInfo> comment;
	private String mechOpenName;
	/**
	 * Expected to hold a JSON object as text; getRescueTypeList reads out only its keys.
	 */
	private String rescueTypeList;


	public int getBid_id() {
		return bid_id;
	}
	public void setBid_id(int bid_id) {
		this.bid_id = bid_id;
	}
	public String getTrade_no() {
		return trade_no;
	}
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
	public int getRenqi() {
		return renqi;
	}
	public void setRenqi(int renqi) {
		this.renqi = renqi;
	}
	public int getMc_id() {
		return mc_id;
	}
	public void setMc_id(int mc_id) {
		this.mc_id = mc_id;
	}
	public String getMc_name() {
		return mc_name;
	}
	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}
	public int getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
	public float getStar() {
		return star;
	}
	public void setStar(float star) {
		this.star = star;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public int getIsGuanZhu() {
		return isGuanZhu;
	}
	public void setIsGuanZhu(int isGuanZhu) {
		this.isGuanZhu = isGuanZhu;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getNumbers() {
		return numbers;
	}
	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public List<CommentInfo> getComment() {
		return comment;
	}
	public void setComment(List<CommentInfo> comment) {
		this.comment = comment;
	}

	public String getMechOpenName() {
		return mechOpenName;
	}

	public void setMechOpenName(String mechOpenName) {
		this.mechOpenName = mechOpenName;
	}

	public void setRescueTypeList(String rescueTypeList) {
		this.rescueTypeList = rescueTypeList;
	}
	//把JSON中的救援类型名称用"、"连接起来返回
	public String getRescueTypeList() {
		// Collects one name/type map per JSON key; only the name entry is read when the result
		// string is built below.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// Malformed text throws JSONException, which is caught below and leaves the list
			// empty, so the method returns an empty string.
			JSONObject jsonObject = new JSONObject(rescueTypeList);
			String name;
			String type;
			for (Iterator iter = jsonObject.keys(); iter.hasNext();){
				Map<String, String> map = new HashMap<String, String>();
				name = (String) iter.next();
				map.put("name", name);
				// opt returns the value stored under the key, and String.valueOf turns a number or
				// nested object into its text form.
				type = String.valueOf(jsonObject.opt(name));
				map.put("type", type);
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each name is followed by the separator; for example, keys A and B give "A、B、" before the
		// trim.
		String rtn = "";
		for(int i = 0; i < list.size(); i++){
			rtn += list.get(i).get("name") + "、";
		}
		// The separator is a single char, so cutting the last char drops only the trailing one.
		// The check skips an empty result from "{}" or from failed parsing, where substring(0, -1)
		// would throw.
		if(!TextUtils.isEmpty(rtn)){
			rtn = rtn.substring(0, rtn.length()-1);
		}
		return rtn;
	}

	/**
	 * Omits rescueTypeList, so the rescue types never appear in this output.
	 */
	@Override
	public String toString() {
		return "MechanicInfo [bid_id=" + bid_id + ", trade_no=" + trade_no
				+ ", renqi=" + renqi + ", mc_id=" + mc_id + ", mc_name="
				+ mc_name + ", loginStatus=" + loginStatus + ", star=" + star
				+ ", pic_url=" + pic_url + ", isGuanZhu=" + isGuanZhu
				+ ", price=" + price + ", numbers=" + numbers + ", phone_num="
				+ phone_num + ", longitude=" + longitude + ", latitude="
				+ latitude + ", comment=" + comment + ", mechOpenName="
				+ mechOpenName + "]";
	}

}
