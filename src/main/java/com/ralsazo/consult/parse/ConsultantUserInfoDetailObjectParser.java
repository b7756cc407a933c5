/*
 * Builds a map with two keys, description and info. description is read from the top level of the
 * data. info is a MyInfoDetailResponse taken from an embedded mechanic object when one parses, or
 * else from the response's own user fields. The last constructor argument records which source was
 * used: 1 for mechanic, 0 for user.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.MyInfoDetailResponse;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantUserInfoDetailObjectParser extends JsonObjectParser {
	@Override
	public void parserData() {
		Log.i("userormachinfo", getData().toString());
		HashMap<String, Object> problems = new HashMap<String, Object>();
		String description = getData().optString("description");
		problems.put("description", description);
		JSONObject userInfoObject = getData().optJSONObject("response");
		String mechanic = userInfoObject.optString("mechanic");
		JSONObject mechanic_j = null;
		try {
			// optString returns a nested mechanic object as its JSON text, so it is parsed again
			// here. An empty or unparseable value leaves mechanic_j null, and that picks the user
			// branch below.
			if (mechanic != null && !mechanic.equals("")) {
				mechanic_j = new JSONObject(mechanic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int id, type;
		String nick_name, pic_url, rank, area;
		if(mechanic_j != null){
			// The mechanic branch reads its id from mc_id and its name from name, while the user
			// branch uses id and nick_name.
			id = mechanic_j.optInt("mc_id");
			nick_name = mechanic_j.optString("name");
			pic_url = mechanic_j.optString("pic_url");
			rank = mechanic_j.optString("rank");
			area = mechanic_j.optString("area");
			type = 1;
		}else{
			id = userInfoObject.optInt("id");
			nick_name = userInfoObject.optString("nick_name");
			pic_url = userInfoObject.optString("pic_url");
			rank = userInfoObject.optString("rank");
			area = userInfoObject.optString("area");
			type = 0;
		}
		MyInfoDetailResponse info = new MyInfoDetailResponse(id, nick_name, pic_url, rank, null, area, type);
		problems.put("info", info);
		super.setResult(problems);
	}
}
