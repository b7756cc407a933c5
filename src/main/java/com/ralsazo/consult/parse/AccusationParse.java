/*
 * Parses a report response by copying the top-level "report" field into a map, which becomes the
 * parser's result.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

//举报解析
public class AccusationParse extends JsonObjectParser{
	@Override
	public void parserData() {
		HashMap<String, Object> problems = new HashMap<String, Object>();
		Log.i("getdataback", "data="+getData().toString());	
		// optString gives an empty string for a missing key, so the map holds a "report" entry
		// even then.
		String resport= getData().optString("report");
		problems.put("report", resport);


		super.setResult(problems);
	}
}
