/*
 * Reads a single question from response into a ProblemsDetailResponse, puts it in a one-element
 * list and stores that with setResult, only when getErrorCode returns 200. The nested user object
 * supplies id, nick_name, phone_number and pic_url, with -1 as the fourth UserInfo argument.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.ProblemsDetailResponse;
import com.ralsazo.consult.javabean.UserInfo;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProblemsDetailObjectParser extends JsonObjectParser {

	@Override
	public void parserData() {

		int error_code = getErrorCode();
		if (error_code == 200) {
			List<ProblemsDetailResponse> problems = new ArrayList<ProblemsDetailResponse>();
			JSONObject jsonObject = getData().optJSONObject("response");
			int id = jsonObject.optInt("id");
			int classification_id = jsonObject.optInt("classification_id");
			String text = jsonObject.optString("text");
			String time = jsonObject.optString("time");
			JSONObject object = jsonObject.optJSONObject("user");
			// answer_number and solved are read as strings with optString, so a numeric JSON value
			// arrives as its text. For example, 3 becomes "3", and an absent key becomes an empty
			// string.
			String answer_number = jsonObject.optString("answer_number");
			String solved = jsonObject.optString("solved");
			problems.add(new ProblemsDetailResponse(id, classification_id, text,
					time, new UserInfo(object.optInt("id"), object.optString("nick_name"), 
							object.optString("phone_number"), -1, object.optString("pic_url")), 
							answer_number, solved));
			super.setResult(problems);
		}

	}

}
