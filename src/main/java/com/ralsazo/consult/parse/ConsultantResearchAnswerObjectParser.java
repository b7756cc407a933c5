/*
 * Turns a question-search response into a list of UserAskQuestionList, one per element of
 * response.lists, in server order. There is no error-code check and no sorting.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//搜索相关问题的返回解析
public class ConsultantResearchAnswerObjectParser extends JsonObjectParser{

	@Override
	public void parserData() {
		Log.i("搜索", getData().toString());
		List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
		
		JSONArray array = getData().optJSONObject("response").optJSONArray("lists");
		
		// Missing fields in an element become 0 from optInt or an empty string from optString, not
		// an exception.
		for(int i=0;i<array.length();i++){
			JSONObject jObject = array.optJSONObject(i);
			
			int id = jObject.optInt("id");
			int classification_id = jObject.optInt("classification_id");
			String text= jObject.optString("text");
			String car_brand = jObject.optString("car_brand");
			String car_series = jObject.optString("car_series");
			
			problems.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
		}
		// The result is the bare list, not a map, unlike the other consult parsers.
		super.setResult(problems);
		
	}


}
