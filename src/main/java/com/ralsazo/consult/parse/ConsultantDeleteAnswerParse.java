/*
 * Parses the reply to deleting an answer into a map of the top-level description and
 * response.result.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

/**
 * 删除回复的类
 */
public class ConsultantDeleteAnswerParse  extends JsonObjectParser {
	
	@Override
	public void parserData() {
		
		HashMap<String, Object> problems = new HashMap<String, Object>();
		Log.i("getdataback", "data="+getData().toString());

		String description= getData().optString("description");//请求反馈信息

		// optInt gives 0 when result is missing or not numeric, so callers get 0 in that case.
		int result = getData().optJSONObject("response").optInt("result");

		problems.put("description", description);
		problems.put("result", result);

		super.setResult(problems);

	}

}
