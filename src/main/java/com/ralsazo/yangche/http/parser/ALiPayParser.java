/*
 * Turns an Alipay prepay reply into an ALiPayPrepayInfo in one of two ways. The parserData()
 * override reads getData() and hands the object to setResult. The static helper parses a raw
 * string instead. Both paths copy the top-level "describetion" text. Only the static path, when
 * "result" is 1, fills the rest of the object from the "response" object using fastjson.
 */
package com.ralsazo.yangche.http.parser;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.ALiPayPrepayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里支付
 */
public class ALiPayParser extends JsonObjectParser {
	
	/**
	 * One instance per parser. Each parserData call overwrites its describetion and passes this
	 * same object to setResult.
	 */
	private ALiPayPrepayInfo aLiPayPrepayInfo = new ALiPayPrepayInfo();
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			try {
				String describetion = getData().optString("describetion");
				int result = getData().optInt("result");
				// getJSONObject throws JSONException when "response" is absent. The catch below
				// then leaves setResult uncalled.
				JSONObject response = getData().getJSONObject("response");
				if (result == 1) {
					aLiPayPrepayInfo.setDescribetion(describetion);
					super.setResult(aLiPayPrepayInfo);
				}else
				{
					aLiPayPrepayInfo.setDescribetion(describetion);
					super.setResult(aLiPayPrepayInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ALiPayPrepayInfo parserToALiPayPrepayInfo(String data) {
		ALiPayPrepayInfo aliPrepayInfoObj = new ALiPayPrepayInfo();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String describetion = jsonObject.optString("describetion");
			int result = jsonObject.optInt("result");
			// If "response" is missing, the throw lands in the catch before describetion is set,
			// so an empty object is returned.
			JSONObject response = jsonObject.getJSONObject("response");
			if (result == 1) {
				JSONObject prepayment = response.optJSONObject("prepayment");
				// fastjson builds a fresh object from "response" and replaces the empty one made
				// above. That is why describetion must be set after this line.
				aliPrepayInfoObj  = JSON.parseObject(response.toString(), ALiPayPrepayInfo.class);
				aliPrepayInfoObj.setDescribetion(describetion);
			}else
			{
				aliPrepayInfoObj.setDescribetion(describetion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aliPrepayInfoObj;
	
	}

}
