/*
 * Parses response.ask_questions into UserAskQuestionList items and stores the list with setResult
 * without checking any error code. The raw payload is logged under the askdata tag first.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantUserAskProblemsListObjectParser extends
		JsonObjectParser {
	@Override
	public void parserData() {
		// Logging comes before any parsing, so the log shows what arrived even if a later step
		// stops.
		Log.i("askdata", getData().toString());
		List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
		JSONObject jObject1 = getData().optJSONObject("response");
		JSONArray jsonArray1 = jObject1.optJSONArray("ask_questions");
		// Fields are read in a different order than the constructor takes them. The values are
		// still passed as id, classification_id, text, car_brand, car_series.
		for (int j = 0; j < jsonArray1.length(); j++) {
			JSONObject jObject = jsonArray1.optJSONObject(j);
			String car_brand = jObject.optString("car_brand");
			String car_series = jObject.optString("car_series");
			int id = jObject.optInt("id");
			int classification_id = jObject.optInt("classification_id");
			String text = jObject.optString("text");
			problems.add(new UserAskQuestionList(id, classification_id, text,
					car_brand, car_series));
		}
		super.setResult(problems);
	}
}
