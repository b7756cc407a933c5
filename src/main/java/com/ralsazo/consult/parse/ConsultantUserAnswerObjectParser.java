/*
 * Builds a list of UserAskQuestionList items from response.answer_questions and hands it to
 * setResult. No error code is checked here, so a result is set whenever the loop finishes.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantUserAnswerObjectParser extends JsonObjectParser {
	@Override
	public void parserData() {
		List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
		JSONObject jObject1 = getData().optJSONObject("response");
		JSONArray jsonArray1 = jObject1.optJSONArray("answer_questions");
		// An empty answer_questions array yields an empty list, and that empty list is still
		// stored as the result.
		for (int j = 0; j < jsonArray1.length(); j++) {
			JSONObject jObject = jsonArray1.optJSONObject(j);
			int id = jObject.optInt("id");
			int classification_id = jObject.optInt("classification_id");
			String text = jObject.optString("text");
			String car_brand = jObject.optString("car_brand");
			String car_series = jObject.optString("car_series");
			problems.add(new UserAskQuestionList(id, classification_id, text,
					car_brand, car_series));
		}
		super.setResult(problems);
	}
}
