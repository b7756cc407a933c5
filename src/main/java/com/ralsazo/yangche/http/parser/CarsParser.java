/*
 * Builds a two-level brand/series structure. Each brand in carList[*].list becomes a group name,
 * and its "models" become a LinkedList<Car> of series id and name. The result is a Map holding
 * "groups" (brand names in order) and "children" (a SparseArray keyed by group position).
 * groupsIndex, groups, children and map are fields, so they persist across parserData calls on the
 * same instance.
 */
package com.ralsazo.yangche.http.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.Car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsParser extends JsonObjectParser {
	/**
	 * Starts at -1 so the first pre-increment yields position 0. This keeps each brand's index in
	 * groups equal to its key in children.
	 */
	private int groupsIndex = -1;
	private ArrayList<String> groups = new ArrayList<String>();
	private SparseArray<LinkedList<Car>> children = new SparseArray<LinkedList<Car>>();
	private Map map = new HashMap();
	public CarsParser(){
	}
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = getData();
				JSONObject get_car_model_response = jsonObject.optJSONObject("response");
				String result = get_car_model_response.optString("result");
				if (!TextUtils.isEmpty(result)) {
					// result is compared as text; only the string "1" is accepted.
					if (result.equals("1")) {
						JSONArray carList = get_car_model_response.optJSONArray("carList");
						if (carList != null && carList.length() > 0) {
							for (int i = 0; i < carList.length(); i++) {
								JSONObject car = carList.getJSONObject(i);
								JSONArray list = car.optJSONArray("list");
								for (int j = 0; j < list.length(); j++) {
									JSONObject jsonObject2= list.optJSONObject(j);
									// Example: two brands in the first carList entry and one in
									// the second get positions 0, 1 and 2. These are used both as
									// indices in groups and as keys in children.
									groupsIndex+=1;
									String brand_name= jsonObject2.optString("brand_name");
									groups.add(groupsIndex,brand_name);
									JSONArray models= jsonObject2.optJSONArray("models");
									LinkedList<Car> tItem = new LinkedList<Car>();
									for (int k = 0; k < models.length(); k++) {
										JSONObject model= models.optJSONObject(k);
										String series_name = model.optString("series_name");
										int series_id= model.optInt("series_id");
										tItem.add(new Car(series_id,series_name));
										LogUtils.i("series_name",series_name);
									}
									children.put(groupsIndex, tItem);
								}
							}
							// The map holds these same list and SparseArray objects, not copies.
							map.put("groups", groups);
							map.put("children", children);
							super.setResult(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
