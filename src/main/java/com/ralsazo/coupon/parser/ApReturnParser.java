/*
 * Flattens the reply into a map of strings: description from the top level, and result and
 * jifenValue from get_consumejifen_response, the latter under the key ap.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class ApReturnParser extends JsonObjectParser{

	@Override
	public void parserData() {
		
		HashMap<String,Object> problems=new HashMap<String, Object>();
		JSONObject returnS;
		returnS=getData().optJSONObject("get_consumejifen_response");
		// Read as text, matching the sibling parser.
		String description=getData().optString("description");
		String result=returnS.optString("result");
		String ap=returnS.optString("jifenValue");
		problems.put("description", description);
		problems.put("result", result);
		problems.put("ap",ap);
		super.setResult(problems);
	}
	
	

}
