/*
 * Parses one level of an address lookup into a HashMap. "description" and "result" are always put.
 * When an "address" array exists, four lists are put too, and only the one matching "level" gets
 * entries. Level 1 fills provinces, 2 cities, 3 districts, and 4 streets (as code/name string
 * maps). Any other level leaves all four lists empty.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.CityModel;
import com.ralsazo.yangche.http.model.DistrictModel;
import com.ralsazo.yangche.http.model.ProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressParser extends JsonObjectParser{

	@Override
	public void parserData() {
		 // Keys: description and result, plus provinceLists, cityModelLists, districtModelLists
		 // and streetModelLists when an address array is present.
		 HashMap<String, Object> problems = new HashMap<String, Object>();
		 ArrayList<ProvinceModel> provinceLists = new ArrayList<ProvinceModel>();
		 provinceLists.clear();
		 ArrayList<CityModel> cityModelLists = new ArrayList<CityModel>();
		 cityModelLists.clear();
		 ArrayList<DistrictModel> districtModelLists = new ArrayList<DistrictModel>();
		 districtModelLists.clear();
		 List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		 String description = getData().optString("description");
		 problems.put("description", description);
		 JSONObject jsonObject_m = getData().optJSONObject("response");
		 problems.put("result",jsonObject_m.optInt("result"));
	     // level is read once, so every entry in the array is treated as the same level.
	     int level = jsonObject_m.optInt("level");

		 JSONArray addressArray =jsonObject_m.optJSONArray("address");
		 
		 // Without an address array only description and result are put, so callers must handle
		 // the list keys being absent.
		 if (addressArray!=null) {
		 for (int i = 0; i < addressArray.length(); i++) {
			JSONObject jsonObject_address = addressArray.optJSONObject(i);
			if (level == 1) {
				int code = jsonObject_address.optInt("code");
				String name = jsonObject_address.optString("name");
				// Province and city children are passed as null; only code and name come from this
				// reply.
				provinceLists.add(new ProvinceModel(code, name, null));
			}else if (level == 2) {
				int code = jsonObject_address.optInt("code");
				String name = jsonObject_address.optString("name");
				cityModelLists.add(new CityModel(code, name,null));
			}else if (level == 3) {
				int code = jsonObject_address.optInt("code");
				String name = jsonObject_address.optString("name");
				districtModelLists.add(new DistrictModel(code, name));
			}else if (level == 4) {
				int code = jsonObject_address.optInt("code");
				String name = jsonObject_address.optString("name");
				Map<String, String> map = new HashMap<String, String>();
				// The code is stored as text, for example 12 becomes "12".
				map.put("code", code+"");
				map.put("name", name);
				list.add(map);
			}
		 }
		 problems.put("provinceLists", provinceLists);
		 problems.put("cityModelLists",cityModelLists);
		 problems.put("districtModelLists",districtModelLists);
		 problems.put("streetModelLists", list);
		}
		// Runs even when no address array exists, so a result is always set.
		super.setResult(problems);
	}

}
