/*
 * Parses one question's detail into a map: the description, plus a DetailQuestion under
 * "problemDetail". The question fields come from response and the asker from response.user. No
 * error code is checked first.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.DetailQuestion;
import com.ralsazo.consult.javabean.UserInfo;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONObject;

public class ConsultantLoadProblemsdetailObjectParse extends JsonObjectParser{

	@Override
	public void parserData() {
		Log.i("问题问题",getData().toString() );
		HashMap<String, Object> problems = new HashMap<String, Object>();
		String description = getData().optString("description");
		problems.put("description", description);
		JSONObject jsonObject_m = getData().optJSONObject("response");

		int id= jsonObject_m.optInt("id");
		int classification_id = jsonObject_m.optInt("classification_id");
		String text= jsonObject_m.optString("text");
		String detail= jsonObject_m.optString("detail");
		String time= jsonObject_m.optString("time");
		String carType = jsonObject_m.optString("car_series");
		
		JSONObject jsonObject_user = jsonObject_m.optJSONObject("user");

		// The user's type is fixed at 0 here rather than read from the response.
		UserInfo user = new UserInfo(jsonObject_user.optInt("id"), jsonObject_user.optString("nick_name"),jsonObject_user.optString("phone_number"), 0 , jsonObject_user.optString("pic_url"));
		// Both values are read as strings, so a numeric 3 becomes "3" and a missing key gives an
		// empty string.
		String answer_number= jsonObject_m.optString("answer_number");
		String solved= jsonObject_m.optString("solved");


		// The user's pic_url is passed a second time as its own argument, next to the UserInfo
		// that already holds it.
		DetailQuestion detailQuestion = new DetailQuestion(id, classification_id, text, detail, time, user, answer_number,solved , jsonObject_user.optString("pic_url"),carType);//注意answer_number
		problems.put("problemDetail", detailQuestion);

		super.setResult(problems);
	}
}
