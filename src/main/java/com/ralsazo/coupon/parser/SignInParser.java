/*
 * Builds a map from the user_qiandao_response reply, keeping the top-level description alongside
 * result, continuingQianDaoNum as continued and jifenValue as ap, all as strings.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class SignInParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String, Object> problems=new HashMap<String, Object>();
		LogUtils.i("getdataback", "data="+getData().toString());
		String description=getData().optString("description");
		JSONObject returnS=getData().optJSONObject("user_qiandao_response");
		String result=returnS.optString("result");
		String continued=returnS.optString("continuingQianDaoNum");
		String ap=returnS.optString("jifenValue");
		problems.put("description", description);
		problems.put("result", result);
		problems.put("continued", continued);
		problems.put("ap",ap);
		super.setResult(problems);
	}
	
	

}
