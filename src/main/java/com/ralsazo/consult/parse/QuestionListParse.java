/*
 * Builds QuestionForList entries from response.lists when getErrorCode returns 200 and fills in
 * display fallbacks. A blank user_name gets a fixed placeholder, and a pic_url without http gets a
 * default avatar. Each entry needs a nested user object, which supplies user_name, pic_url and
 * user_id.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.QuestionForList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListParse extends JsonObjectParser {

	@Override
	public void parserData() {

		int error_code = getErrorCode();
		if (error_code == 200) {
			List<QuestionForList> problems = new ArrayList<QuestionForList>();

			Log.i("问题列表", getData().toString());
			JSONObject jsonObject = getData().optJSONObject("response");
			JSONArray jsonArray = jsonObject.optJSONArray("lists");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				int id = object.optInt("id");
				String title = object.optString("text");
				String time = object.optString("time");

				JSONObject user = object.optJSONObject("user");
				String username = user.optString("user_name");
				// answer_count is read as text, so a numeric value such as 4 arrives as "4".
				String answer_count = object.optString("answer_count");

				// Because of trim, a name made only of spaces also gets the placeholder, as does a
				// missing name, which optString returns as empty.
				if (username.trim().equals("")) {
					username = "未知";
				}
				String url = user.optString("pic_url");

				// fall back to a default avatar when no usable picture URL is given
				if (!url.contains("http")) {
					// The test only looks for the substring, so https addresses are kept. An empty
					// value or a relative path such as /a.png is replaced.
					url = "http://img.example/default.png";
				}

				// user_id goes through optInt before becoming text, so a missing id ends up as
				// "0".
				String userid = "" + user.optInt("user_id");

				String carbandname = object.optString("car_brand");
				String carseriesname = object.optString("car_series");
				int classification_id = object.optInt("classification_id");

				QuestionForList problemse = new QuestionForList(id, title,
						time, username, carbandname, carseriesname, url,
						userid, classification_id, answer_count);
				problems.add(problemse);

			}
			super.setResult(problems);

		}

	}
}
