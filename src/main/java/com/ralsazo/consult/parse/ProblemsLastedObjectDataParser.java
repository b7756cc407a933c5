/*
 * Turns response.lists into UserAskQuestionList items and stores the list with setResult when
 * getErrorCode returns 200; with any other code no result is set. The whole data object is logged
 * under the getdata tag before the array is read.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemsLastedObjectDataParser extends JsonObjectParser {

	@Override
	public void parserData() {

		int error_code = getErrorCode();
		if (error_code == 200) {
			List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
			JSONObject jsonObject = getData().optJSONObject("response");
			Log.i("getdata", "getdata=" + getData());
			JSONArray jsonArray = jsonObject.optJSONArray("lists");
			// A missing text, car_brand or car_series becomes an empty string, and a missing id
			// becomes 0, so each entry still produces an item.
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
