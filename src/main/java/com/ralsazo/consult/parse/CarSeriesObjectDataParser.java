/*
 * Turns a car-series response into a list of CarSeries. On error code 200, it takes response.list
 * as raw text, splits it into one string per object by hand, and parses each with JSONObject. Any
 * other code leaves the list empty. A JSONException stops parsing, and the entries built so far
 * are still set as the result.
 */
package com.ralsazo.consult.parse;

import android.util.Log;

import com.ralsazo.consult.javabean.CarSeries;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesObjectDataParser extends JsonObjectParser{

	@Override
	public void parserData() {
		String[] array_car = new String[0];
		List<CarSeries> problems = new ArrayList<CarSeries>();
		try{
			if(super.getErrorCode()==200){
				String strDatas = getData().toString();
				
				JSONObject jsonObjectDatas = new JSONObject(strDatas);
				String resp = jsonObjectDatas.getString("response");
				JSONObject jsonObjectResp = new JSONObject(resp);
				String str = jsonObjectResp.getString("list");
				// Drops the leading '[' and the trailing "}]", then splits on '}'. For
				// [{"a":1},{"b":2}] this gives {"a":1 and ,{"b":2. The loop re-adds '}' and strips
				// the comma from every piece after the first. Each element must be a flat object
				// with no '}' inside. "[]" yields no entries.
				String strCar = str.length() > 2 ? str.substring(1, str.length()-2) : "";
				array_car = strCar.isEmpty() ? new String[0] : strCar.split("\\}");
				for(int i=0;i<array_car.length;i++){	
					array_car[i] = array_car[i]+"}";
					if(i!=0){
						array_car[i] = array_car[i].substring(1);
					}
					Log.i("list"+i, ""+array_car[i]);
				}
			}
	
			// This loop also runs when the code is not 200, but array_car is then empty, so
			// nothing is added.
			for(int i=0;i<array_car.length;i++){
				Log.i("array", "array"+i+"="+array_car[i]);
				
				JSONObject jsonObject_m = new JSONObject(array_car[i]);
				String sec_char = jsonObject_m.getString("second_chart");
				String manu = jsonObject_m.getString("manufacture");
				int id = jsonObject_m.getInt("series_id");
				String pic = jsonObject_m.getString("pic_url");
				String name = jsonObject_m.getString("series_name");
				problems.add(new CarSeries(sec_char, manu, id, pic, name));
			}		
		}catch(JSONException e){
			e.printStackTrace();
		}
		super.setResult(problems);
	}

	
}
