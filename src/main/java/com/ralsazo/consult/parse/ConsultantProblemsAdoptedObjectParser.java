/*
 * Parses the reply to adopting an answer into a map of description and response.result, but only
 * for a 200 response.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

//采纳
public class ConsultantProblemsAdoptedObjectParser extends JsonObjectParser{

	@Override
	public void parserData() {
		
		// On other codes this method never calls setResult.
		if(getErrorCode()==200){
			
			HashMap<String, Object> problems = new HashMap<String, Object>();
			String description= getData().optString("description");
			problems.put("description", description);
			Integer result = getData().optJSONObject("response").optInt("result");
			problems.put("result", result);
			super.setResult(problems);
		}
	}

}
