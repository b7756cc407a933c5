/*
 * Reads the coupon total from get_youhuiquan_sum_response and sets it as a bare string result
 * rather than a map.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import org.json.JSONObject;

public class GetCouponSumParser extends JsonObjectParser{

	@Override
	public void parserData() {
		LogUtils.i("getdataback","data="+getData().toString());
		JSONObject returnS=getData().optJSONObject("get_youhuiquan_sum_response");
		String result=returnS.optString("result");
		String couponSum=returnS.optString("youHuiQuanSum");
		// Any result other than 1 reports the string 0 instead of youHuiQuanSum.
		if(result.equals("1")){
			super.setResult(couponSum);
		}else{
			super.setResult("0");
		}
		
	}
	
	

}
