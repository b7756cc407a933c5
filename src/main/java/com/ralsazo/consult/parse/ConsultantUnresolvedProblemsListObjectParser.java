/*
 * Turns the JSON held by JsonObjectParser into a list of ProblemUnresolvedList items, one for each
 * entry of response.lists, and stores that list with setResult. No result is set unless
 * getErrorCode returns 200.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.ProblemUnresolvedList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantUnresolvedProblemsListObjectParser extends
		JsonObjectParser {
	@Override
	public void parserData() {
		int error_code = getErrorCode();
		if (error_code == 200) {
			List<ProblemUnresolvedList> problems = new ArrayList<ProblemUnresolvedList>();
			JSONArray jsonArray = getData().optJSONObject("response").optJSONArray("lists");
			// Entries keep the server's array order, and each one reads id, text, time and
			// answer_number. An absent key becomes 0 or an empty string through optInt and
			// optString, not an error.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.optJSONObject(i);
				int id = jObject.optInt("id");
				String text = jObject.optString("text");
				String time = jObject.optString("time");
				String answer_number = jObject.optString("answer_number");
				problems.add(new ProblemUnresolvedList(id, text, time,
						answer_number));
			}
			super.setResult(problems);
		}
	}

}
