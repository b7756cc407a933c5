/*
 * Builds a WxPrepayInfo from a payment reply. When result is 1, the prepayment object under
 * response is mapped with fastjson; otherwise only the describetion text is carried. parserData
 * stores it as the parser result, and parserToWxPrepayInfo does the same from a raw string and
 * returns it.
 */
package com.ralsazo.yangche.http.parser;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.WxPrepayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinParser extends JsonObjectParser {

	
	/**
	 * Held as a field so that the result==1 path replaces it and the other paths fill in the
	 * existing instance.
	 */
	private WxPrepayInfo wxPrepayInfo = new WxPrepayInfo();
	
	@Override
	public void parserData() {
		if(getErrorCode() == 200){
			try {
				String description = getData().optString("describetion");
				int result = getData().optInt("result");
				JSONObject response = getData().getJSONObject("response");
				if(result == 1){
					JSONObject prepayment = response.optJSONObject("prepayment");
					this.wxPrepayInfo = JSON.parseObject(prepayment.toString(),WxPrepayInfo.class);
					wxPrepayInfo.setDescription(description);
					super.setResult(wxPrepayInfo);
				}else{
					wxPrepayInfo.setDescription(description);
					super.setResult(wxPrepayInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing response object still yields a result, with the description set and no
				// prepayment fields.
				wxPrepayInfo.setDescription(getData().optString("describetion"));
				super.setResult(wxPrepayInfo);
			}
		}
	}
	
	public static WxPrepayInfo parserToWxPrepayInfo(String jsonStr){
		WxPrepayInfo wxPrepayInfo = new WxPrepayInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String description = jsonObject.optString("describetion");
			int result = jsonObject.optInt("result");
			JSONObject response = jsonObject.getJSONObject("response");
			if(result == 1){
				JSONObject prepayment = response.optJSONObject("prepayment");
				wxPrepayInfo = JSON.parseObject(prepayment.toString(),WxPrepayInfo.class);
				wxPrepayInfo.setDescription(description);
			}else{
				wxPrepayInfo.setDescription(description);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wxPrepayInfo;
	}

}
