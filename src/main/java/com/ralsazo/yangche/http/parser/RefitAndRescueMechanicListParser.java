/*
 * Turns a mechanics reply into lists of Mechanic for refit and rescue, all read from under
 * get_merchanics_response. parserData works on the parser's own data and, when result is "1",
 * passes a map holding both lists to setResult. The static parserDatas takes a JSON object
 * directly, reads only the rescue list plus each entry's login_status, and returns the map.
 */
package com.ralsazo.yangche.http.parser;

import android.text.TextUtils;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.Mechanic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefitAndRescueMechanicListParser extends JsonObjectParser{

	@Override
	public void parserData() {
		// Nothing is parsed unless getErrorCode() returns 200, and in that case setResult is never
		// called.
		if(getErrorCode() == 200){
			List<Mechanic> mechanicRefitListResult = new ArrayList<Mechanic>();
			List<Mechanic> mechanicRescueListResult = new ArrayList<Mechanic>();
			Map map = new HashMap();
			JSONObject get_merchanics_response = getData().optJSONObject("get_merchanics_response");
			String result = get_merchanics_response.optString("result");
			// A missing or empty result string ends parsing before setResult, and so does any
			// value other than "1" below.
			if(TextUtils.isEmpty(result)){
				return;
			}
			if(result.equals("1")){
				JSONArray refitList = get_merchanics_response.optJSONArray("refitList");
				JSONArray rescueList = get_merchanics_response.optJSONArray("rescueList");
				// A missing list gives null and an empty one gives length 0. Either way its result
				// list stays empty but is still put in the map. For example, two refit entries and
				// no rescueList give a refit list of size 2 and a rescue list of size 0.
				if(refitList!=null&&refitList.length()>0){
					for (int j = 0; j < refitList.length(); j++) {
						JSONObject refit = refitList.optJSONObject(j);
						Mechanic mechanic = new Mechanic();
						// optInt and optString fall back to 0 and the empty string for absent
						// keys, so an entry missing some fields still yields a Mechanic.
						mechanic.setMc_id(refit.optInt("mc_id"));
						mechanic.setMc_name(refit.optString("mc_name"));
						mechanic.setLongitude(refit.optString("longitude"));
						mechanic.setLatitude(refit.optString("latitude"));
						mechanic.setNumbers(refit.optInt("numbers"));
						mechanic.setPic_url(refit.optString("pic_url"));
						mechanic.setStar(refit.optInt("star"));
						mechanicRefitListResult.add(mechanic);
					}
				}
				if(rescueList!=null&&rescueList.length()>0){
					for (int i = 0; i < rescueList.length(); i++) {
						JSONObject rescues = rescueList.optJSONObject(i);
						Mechanic mechanic = new Mechanic();
						mechanic.setMc_id(rescues.optInt("mc_id"));
						mechanic.setMc_name(rescues.optString("mc_name"));
						mechanic.setLongitude(rescues.optString("longitude"));
						mechanic.setLatitude(rescues.optString("latitude"));
						mechanic.setNumbers(rescues.optInt("numbers"));
						mechanic.setPic_url(rescues.optString("pic_url"));
						mechanic.setStar(rescues.optInt("star"));
						mechanicRescueListResult.add(mechanic);
					}
				}
				map.put("mechanicRefitListResult", mechanicRefitListResult);
				map.put("mechanicRescueListResult", mechanicRescueListResult);
				setResult(map);
			}
		}
	}
	/**
	 * Static variant for callers that already hold the JSON. result is read with optInt, so the
	 * number 1 passes, and so does the string "1", which org.json coerces. Any other result
	 * returns an empty map with no keys rather than null.
	 */
	public static Map parserDatas(JSONObject datas){
		List<Mechanic> mechanicRescueListResult = new ArrayList<Mechanic>();
		Map map = new HashMap();
		JSONObject get_merchanics_response = datas.optJSONObject("get_merchanics_response");
		int result = get_merchanics_response.optInt("result");
		if(result==1){
			JSONArray rescueList = get_merchanics_response.optJSONArray("rescueList");
			if(rescueList!=null&&rescueList.length()>0){
				for (int i = 0; i < rescueList.length(); i++) {
					JSONObject rescues = rescueList.optJSONObject(i);
					Mechanic mechanic = new Mechanic();
					mechanic.setMc_id(rescues.optInt("mc_id"));
					mechanic.setMc_name(rescues.optString("mc_name"));
					mechanic.setLongitude(rescues.optString("longitude"));
					mechanic.setLatitude(rescues.optString("latitude"));
					mechanic.setNumbers(rescues.optInt("numbers"));
					mechanic.setPic_url(rescues.optString("pic_url"));
					mechanic.setStar(rescues.optInt("star"));
					mechanic.setLogin_status(rescues.optInt("login_status"));
					mechanicRescueListResult.add(mechanic);
				}
			}
			map.put("mechanicRescueListResult", mechanicRescueListResult);
			return map;
		}
		return map;
	}
}
