/*
 * Parses response.lists into UserAskQuestionList items, reading id, classification_id, text,
 * car_brand and car_series. The list is stored with setResult only when getErrorCode returns 200.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemsUnsolvedObjectParser extends JsonObjectParser {

	@Override
	public void parserData() {

		if (getErrorCode() == 200) {
			List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
			JSONObject jsonObject = getData().optJSONObject("response");
			JSONArray jsonArray = jsonObject.optJSONArray("lists");
			// The server's array order is kept. A lists array with no entries produces an empty
			// list, which is still set as the result.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				int id = object.optInt("id");
				int classification_id = object.optInt("classification_id");
				String text = object.optString("text");
				String car_brand = object.optString("car_brand");
				String car_series = object.optString("car_series");
				problems.add(new UserAskQuestionList(id, classification_id,
						text, car_brand, car_series));
			}
			super.setResult(problems);
		}

	}

}
