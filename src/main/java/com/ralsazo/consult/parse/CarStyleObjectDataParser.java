/*
 * Turns a car-brand response into a list of CarStyle. On error code 200, it takes response.carList
 * as raw text, cuts it into one string per object by hand, and parses each with JSONObject. Other
 * codes give an empty list. A JSONException ends parsing, and the styles built so far are still
 * set as the result.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.CarStyle;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarStyleObjectDataParser extends JsonObjectParser{

	@Override
	public void parserData() {
		List<CarStyle> problems = new ArrayList<CarStyle>();
		try {
			String[] array_car = new String[0];
			if(super.getErrorCode()==200){
				String strDatas = getData().toString();
				
				JSONObject jsonObjectDatas = new JSONObject(strDatas);
				String resp = jsonObjectDatas.getString("response");
				JSONObject jsonObjectResp = new JSONObject(resp);
				String str = jsonObjectResp.getString("carList");
				// Strips '[' and the final "}]", then splits on '}'. [{"id":1},{"id":2}] becomes
				// {"id":1 and ,{"id":2, which the loop restores to {"id":1} and {"id":2}. This
				// needs elements without nested braces.
				String strCar = str.length() > 2 ? str.substring(1, str.length()-2) : "";
				
				array_car = strCar.length() > 0 ? strCar.split("\\}") : new String[0];
				for(int i=0;i<array_car.length;i++){
					array_car[i] = array_car[i]+"}";
					if(i!=0){
						array_car[i] = array_car[i].substring(1);
					}
					Log.i("car"+i, ""+array_car[i]);
				}
			}
			// Each field is read with a get method, so one missing key throws and stops the
			// remaining elements.
			for(int i=0;i<array_car.length;i++){
				JSONObject jsonObject_m = new JSONObject(array_car[i]);
				int id = jsonObject_m.getInt("id");
				String name = jsonObject_m.getString("name");
				String pic = jsonObject_m.getString("brand_pic");
				String first_char = jsonObject_m.getString("first_character");
				problems.add(new CarStyle(id, name, pic, first_char));
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.setResult(problems);
	}
}
