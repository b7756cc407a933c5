/*
 * On a 200 response, parses the reply to supporting an answer into a map of description and
 * response.result. Other codes leave setResult uncalled.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

public class ConsultantProblemsSupportObjectParser extends JsonObjectParser{

	@Override
	public void parserData() {
		
		if(getErrorCode()==200){
			HashMap<String, Object> problems = new HashMap<String, Object>();
			String description= getData().optString("description");
			problems.put("description", description);
			// The int from optInt is autoboxed into the map, and it is 0 when result is absent.
			problems.put("result", getData().optJSONObject("response").optInt("result"));
			super.setResult(problems);
		}
	}
}
