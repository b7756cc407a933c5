/*
 * Parses the reply to answering a question. The map gets the description, response.point stored as
 * text under "ap", and response.result only when that key exists.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class ConsultantReplyQuestionParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String, Object> problems = new HashMap<String, Object>();
		String description= getData().optString("description");
		problems.put("description", description);
		
		JSONObject json = getData().optJSONObject("response");
		// optString turns a numeric point such as 5 into "5", and a missing key into an empty
		// string. That is why the later cast to String holds.
		String ap = json.optString("point");
		Log.i("point", "point="+ap);
		problems.put("ap",ap);
		
		// The has check keeps "result" out of the map when the server omits it, instead of storing
		// optInt's 0, so callers must test for the key.
		if(json.has("result")){
			Integer integer = json.optInt("result");
			problems.put("result", integer);
		}
		
		Log.i("ap", (String)problems.get("ap"));
		
		super.setResult(problems);
	}
	

	

}
