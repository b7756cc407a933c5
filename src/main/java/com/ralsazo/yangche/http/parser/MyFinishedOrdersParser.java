/*
 * Turns a finished-orders reply into a List<FinishedOrderInfo>. The instance path reads the object
 * named by rootResponse from getData(). The static helper always reads "get_cust_bids_response"
 * from the object it is given. Both need result 1 and a non-empty "userInfo" array before fastjson
 * binds the entries.
 */
package com.ralsazo.yangche.http.parser;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.FinishedOrderInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户查看已完成订单入口
 */
public class MyFinishedOrdersParser extends JsonObjectParser {
	 /**
	  * Set only by the constructor; there is no setter.
	  */
	 private String rootResponse;
	 public MyFinishedOrdersParser(String rootResponse){
		 this.rootResponse = rootResponse;
	 }
	@Override
	public void parserData() {
		if(getErrorCode() == 200){
			JSONObject jsonObject = getData();
			JSONObject get_cust_finished_bids_response = jsonObject.optJSONObject(getRootResponse());
			if (get_cust_finished_bids_response.optInt("result") == 1) {
				JSONArray userInfo = get_cust_finished_bids_response.optJSONArray("userInfo");
				if (userInfo!=null&&userInfo.length()>0) {
					List<FinishedOrderInfo> orders = JSON.parseArray(userInfo.toString(), FinishedOrderInfo.class);
					// An absent or empty userInfo leaves setResult uncalled.
					setResult(orders);
				}
			}
		}
	}
	public String getRootResponse() {
		return rootResponse;
	}

	/**
	 * Returns null when result is not 1, when userInfo is absent or empty, or when anything
	 * throws, including for a null argument.
	 */
	public static List<FinishedOrderInfo> parserToListOrders(JSONObject jsonObject) {
        
		try {
			JSONObject get_cust_finished_bids_response = jsonObject
					.optJSONObject("get_cust_bids_response");
			if (get_cust_finished_bids_response.optInt("result") == 1) {
				JSONArray userInfo = get_cust_finished_bids_response
						.optJSONArray("userInfo");
				if (userInfo != null && userInfo.length() > 0) {
					return JSON.parseArray(
							userInfo.toString(), FinishedOrderInfo.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return null;
	}

}
