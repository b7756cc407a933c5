/*
 * On HTTP 200, reads "get_bids_response". When its result is 1, it converts "mechanicList" into
 * AlreadyOfferPriceMech objects with fastjson and publishes that list.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.AlreadyOfferPriceMech;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户获取抢单请求的回应（车主）
 */
public class GetBidParser extends JsonObjectParser {
	
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			List<AlreadyOfferPriceMech> list = new ArrayList<AlreadyOfferPriceMech>();
			JSONObject get_bids_response = getData().optJSONObject(
					"get_bids_response");
			if (get_bids_response.optInt("result") == 1) {
				JSONArray mechanicList = get_bids_response.optJSONArray("mechanicList");
		    	 // The org.json array is serialized back to text so fastjson can bind entries by
		    	 // field name. This replaces the empty list created above.
		    	 list = com.alibaba.fastjson.JSONObject.parseArray(mechanicList.toString(), AlreadyOfferPriceMech.class);
		    	 setResult(list);
			}
		}
	}

}
