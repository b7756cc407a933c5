/*
 * Flattens a car-brand catalogue into one List<CarModel>. On HTTP 200 with "result" 1 inside
 * "response", it walks each "carList" entry and each brand in that entry's "list", keeping
 * brand_id, brand_name and brand_pic. The grouping by carList entry is not kept; brands follow
 * their order in the reply.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.chebymall.model.CarModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsBrandParser extends JsonObjectParser {

	@Override
	public void parserData() {
		List<CarModel> cars = new ArrayList<CarModel>();
		if (getErrorCode() == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = getData();
				JSONObject get_car_model_response = jsonObject.optJSONObject("response");
				int result = get_car_model_response.optInt("result");
				if (result == 1) {
					JSONArray carList = get_car_model_response.optJSONArray("carList");
					// An absent or empty carList skips setResult, so no empty list is published.
					if (carList != null && carList.length() > 0) {
						for (int i = 0; i < carList.length(); i++) {
							// getJSONObject throws when an element is not an object. The catch
							// then leaves setResult uncalled and drops the brands gathered so far.
							JSONObject car = carList.getJSONObject(i);
							JSONArray list = car.optJSONArray("list");
							for (int j = 0; j < list.length(); j++) {
								JSONObject jsonObject2= list.optJSONObject(j);
								int brand_id= jsonObject2.optInt("brand_id");
								String brand_name= jsonObject2.optString("brand_name");
								String brand_pic= jsonObject2.optString("brand_pic");
								CarModel c = new CarModel(brand_id,brand_name,brand_pic);
								cars.add(c);
							}
						}
						// Runs once, after every entry and brand has been added.
						super.setResult(cars);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
