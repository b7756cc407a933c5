/*
 * Parses a question and its answers into one map. It holds "description", the question as a
 * DetailQuestion under "problem", an adopted answer under "adopt_answer" when one exists, and the
 * other answers under "lists". It also sets the shared Utils adopt flag. The flag is true only
 * when the response carries an adopted answer with an id, so callers can read it after parsing. No
 * error code is checked before reading.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.DetailAnswer;
import com.ralsazo.consult.javabean.DetailQuestion;
import com.ralsazo.consult.javabean.UserInfo;
import com.ralsazo.consult.util.Utils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantLoadAnswerProblemsListObjectParse extends
		JsonObjectParser {

	@Override
	public void parserData() {
		// The flag is reset before any field is read, so a parse that throws partway leaves it
		// false rather than carrying over an earlier value.
		Utils.setAdopt(false);
		
		HashMap<String, Object> problems = new HashMap<String, Object>();
		String description = getData().optString("description");
		problems.put("description", description);

		JSONObject jsonObject_m = getData().optJSONObject("response");

		JSONObject jsonObject_Question = jsonObject_m.optJSONObject("question");
		
		int id= jsonObject_Question.optInt("id");
		int classification_id = jsonObject_Question.optInt("classification_id");
		String text= jsonObject_Question.optString("text");
		String detail= jsonObject_Question.optString("detail");
		String time= jsonObject_Question.optString("time");
		// car_series is read from response itself, not from the nested question object.
		String carType = jsonObject_m.optString("car_series");

		JSONObject jsonObject_user = jsonObject_Question.optJSONObject("user");

		// The asker's type is read from the key spelled "anwser_type". optInt yields 0 when that
		// key is absent.
		UserInfo user = new UserInfo(jsonObject_user.optInt("id"),
				jsonObject_user.optString("nick_name"),  
				jsonObject_user.optString("phone_number"),  
				jsonObject_user.optInt("anwser_type"),
				jsonObject_user.optString("pic_url"));
		int solved = jsonObject_Question.optInt("solved");


		// The answer count is passed as null, and solved is turned into text, so 1 becomes "1".
		// The asker's pic_url is passed again as a separate argument.
		DetailQuestion detailQuestion = new DetailQuestion(id, classification_id, text, detail, time, user, null , ""+solved, jsonObject_user.optString("pic_url"), carType);//注意answer_number
		problems.put("problem", detailQuestion);

		JSONObject jsonObject_AdoptAnswer = jsonObject_m.optJSONObject("adopt_answer");

		DetailAnswer adoptAnswer = null;
		ArrayList<DetailAnswer> lists = new ArrayList<DetailAnswer>();
		
		Utils.setAdopt(false);
		// isNull is true when id is missing or JSON null, so only an adopted answer with a real id
		// is parsed. Otherwise the map has no "adopt_answer" key, and callers must handle that.
		if (!jsonObject_AdoptAnswer.isNull("id")){
			Log.i("adop_answer", "true");
			Utils.setAdopt(true);
			int id_adoptAnswer = jsonObject_AdoptAnswer.optInt("id");
			int favor_number_adoptAnswer = jsonObject_AdoptAnswer.optInt("favor_number");
			
			JSONObject json_useradoptAnswer = jsonObject_AdoptAnswer.optJSONObject("user");
			Log.i("jsonadoptuser", json_useradoptAnswer.toString());
			Log.i("type", json_useradoptAnswer.optInt("answer_type")+"");
			
			// The answer type for this user is taken from the adopt_answer object itself, while
			// the two logs read it from its user object.
			UserInfo user_adoptAnswer = new UserInfo(json_useradoptAnswer.optInt("id"), 
					json_useradoptAnswer.optString("nick_name"), 
					json_useradoptAnswer.optString("phone_number"), 
					jsonObject_AdoptAnswer.optInt("answer_type"), 
					json_useradoptAnswer.optString("pic_url"));
			Log.i("adopttype", json_useradoptAnswer.optInt("answer_type")+"");
			Log.i("useradopt", user_adoptAnswer.toString());

			String time_adoptAnswer = jsonObject_AdoptAnswer.optString("time");
			String text_adoptAnswer = jsonObject_AdoptAnswer.optString("text");
			int is_support_adoptAnswer = jsonObject_AdoptAnswer.optInt("is_support");


			adoptAnswer = new DetailAnswer(id_adoptAnswer, favor_number_adoptAnswer, user_adoptAnswer, time_adoptAnswer, text_adoptAnswer, is_support_adoptAnswer);
			problems.put("adopt_answer", adoptAnswer);

		}

		// Each element of response.answer becomes a DetailAnswer, added in server order.
		JSONArray jsonObject_Answer = jsonObject_m.optJSONArray("answer");
		
		DetailAnswer detailAnswer = null;
		for(int i=0;i<jsonObject_Answer.length();i++){
			JSONObject json = jsonObject_Answer.optJSONObject(i);
	
			int id_ = json.optInt("id");
			int favor_number_ = json.optInt("favor_number");
	
			JSONObject json_user = json.optJSONObject("user");
			int type = json_user.optInt("answer_type");
	
			// These users get no phone number, and their type comes from each answer's user
			// object.
			UserInfo user_ = new UserInfo(json_user.optInt("id"), 
					json_user.optString("nick_name"), 
					null, 
					type, 
					json_user.optString("pic_url"));
			String time_ = json.optString("time");
			String text_ = json.optString("text");
			int is_support_ = json.optInt("is_support");
	
			detailAnswer = new DetailAnswer(id_, favor_number_, user_, time_, text_, is_support_);
			lists.add(detailAnswer);
		}
	
		// "lists" is stored even when it is empty, so callers can rely on that key after a
		// successful parse.
		problems.put("lists", lists);

		super.setResult(problems);
	}
}
