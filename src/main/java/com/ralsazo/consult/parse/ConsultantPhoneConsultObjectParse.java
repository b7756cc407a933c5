/*
 * Parses the reply to a phone-consult request into a map of the top-level description and
 * response.result.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

public class ConsultantPhoneConsultObjectParse extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String, Object> problems = new HashMap<String, Object>();
		Log.i("getdataback", "data="+getData().toString());
		
		String description= getData().optString("description");//请求反馈信息
		problems.put("description", description);//放到HashMap中
		
		// optInt returns 0 when result is missing, and the value is boxed to Integer so it can sit
		// in the Object-valued map.
		Integer result = getData().optJSONObject("response").optInt("result");
		problems.put("result", result);//放到hashmap中
		
		super.setResult(problems);
	}
}
