/*
 * On a 200 response, builds a map with "description" and "lists". "lists" holds one
 * UserAskQuestionList per element of response.lists, ordered by classification id. Other codes
 * leave setResult uncalled. Absent fields become 0 or an empty string through optInt and
 * optString.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantClassifyUnSolvedObjectParser extends JsonObjectParser {

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			if (getErrorCode() == 200) {
				HashMap<String, Object> problems = new HashMap<String, Object>();
				List<UserAskQuestionList> lists = new ArrayList<UserAskQuestionList>();
				
				String description = getData().optString("description");
				problems.put("description", description);

				JSONArray array = getData().optJSONObject("response").optJSONArray("lists");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					int id = object.optInt("id");
					int classification_id = object.optInt("classification_id");
					String text = object.optString("text");
					String car_brand= object.optString("car_brand");
					String car_series= object.optString("car_series");
					
					lists.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
				}
				
				// Compares classification ids in ascending order, and equal ids return 0. Because
				// Collections.sort is stable, ids 2, 1, 2 sort to 1, 2, 2 and the two 2s keep
				// their server order.
				Comparator<UserAskQuestionList> comp = new Comparator<UserAskQuestionList>() { 
					public int compare(UserAskQuestionList s1, UserAskQuestionList s2) {
						if(s1.getClassification_id()<s2.getClassification_id())
							return -1;
						if(s1.getClassification_id()>s2.getClassification_id())
							return 1;
						return 0;
					} 
				}; 
				 
				Collections.sort(lists, comp);

				// The stored list is the one sorted in place just above.
				problems.put("lists", lists);
				super.setResult(problems);
			}
		}
	}

}
