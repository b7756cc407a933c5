/*
 * On HTTP 200, finds the object named by rootResponse. When its result is 1, it binds its
 * "userInfo" object to an OrderDetailInfo with fastjson.
 */
package com.ralsazo.yangche.http.parser;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.OrderDetailInfo;

import org.json.JSONObject;

/**
 * 查看单个已完成订单详情
 */
public class OrderDetailParser extends JsonObjectParser {
	private String rootResponse;
	private Activity activity;

	public OrderDetailParser() {

	}

	public OrderDetailParser(Activity activity, String rootResponse) {
		this.activity = activity;
		setRootResponse(rootResponse);
	}

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			JSONObject jsonObject = getData();
			// String.valueOf writes "null" when there is no data, so this log line is safe before
			// the null check.
			LogUtils.i("用户订单信息userInfo", String.valueOf(jsonObject));
			if (jsonObject != null) {
				JSONObject get_cust_finished_bid_info_response = jsonObject
						.optJSONObject(getRootResponse());
				// result must be exactly 1; a missing key reads as 0 and sets nothing.
				if (get_cust_finished_bid_info_response.optInt("result") == 1) {
					try {
						JSONObject userInfo = get_cust_finished_bid_info_response
								.optJSONObject("userInfo");
						// A missing userInfo throws on toString. The catch logs it and leaves no
						// result set.
						OrderDetailInfo orderDetailInfo = JSON.parseObject(userInfo.toString(),OrderDetailInfo.class);
						setResult(orderDetailInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public String getRootResponse() {
		return rootResponse;
	}

	public void setRootResponse(String rootResponse) {
		this.rootResponse = rootResponse;
	}

}
