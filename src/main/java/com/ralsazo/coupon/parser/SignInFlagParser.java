/*
 * Copies flag and reason from get_qiandao_flag_response into a map under the same names, both as
 * strings; unlike its siblings it reads no top-level description.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class SignInFlagParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String, Object> problems=new HashMap<String, Object>();
		LogUtils.i("getdataback", "data="+getData().toString());
		JSONObject returnS=getData().optJSONObject("get_qiandao_flag_response");
		String flag=returnS.optString("flag");
		String reason=returnS.optString("reason");
		problems.put("flag", flag);
		problems.put("reason", reason);
		super.setResult(problems);
	}
	
	

}
