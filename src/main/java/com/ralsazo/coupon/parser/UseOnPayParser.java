/*
 * Reports the outcome of use_youhuiquan_response as a two-entry map of the top-level description
 * and that object's result.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class UseOnPayParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String, Object> problems=new HashMap<String, Object>();
		JSONObject returnS;
		returnS=getData().optJSONObject("use_youhuiquan_response");
		// Read as text, matching the sibling parsers.
		String description=getData().optString("description");
		String result=returnS.optString("result");
		problems.put("description", description);
		problems.put("result", result);
		super.setResult(problems);
	}
	
	

}
