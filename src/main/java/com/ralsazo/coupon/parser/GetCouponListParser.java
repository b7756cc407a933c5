/*
 * Turns the get_youhuiquantype_response reply into a map holding description, result and, under
 * list, one Coupon per youHuiQuanTypeVO element, each with a single int value chosen by its
 * series_type.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponListParser extends JsonObjectParser{

	@Override
	public void parserData() {
		LogUtils.i("getdataback",getData().toString());
		
		HashMap<String,Object> problems=new HashMap<String, Object>();
		String description=getData().optString("description");
		JSONObject returnS=getData().optJSONObject("get_youhuiquantype_response");
		String result=returnS.optString("result");
		JSONArray coupon_list;
		try {
			// A missing youHuiQuanTypeVO leaves coupon_list null, which gives an empty list; the catch
			// covers only JSONException.
			coupon_list = returnS.optJSONArray("youHuiQuanTypeVO");
			ArrayList<Coupon> list=new ArrayList<Coupon>();
			for (int i = 0; coupon_list != null && i < coupon_list.length(); i++) {
				JSONObject coupon=(JSONObject) coupon_list.get(i);
				if(coupon!=null){
					int value = 0;
					String id=coupon.optString("id");
					// series_type must be an integer string; 0 takes value, 1 takes discount as
					// hundredths and 2 takes reduce, while any other type leaves value at 0.
					int series_type=Integer.parseInt(coupon.optString("series_type"));
					if(series_type==0){
						value=Integer.parseInt(coupon.optString("value"));
					}else if(series_type==1){
						// A discount of 0.85 moves two places to 85; 0.855 gives 85.5 and intValue
						// truncates it to 85.
						value=new BigDecimal(coupon.optString("discount").trim()).movePointRight(2).intValue();
					}else if(series_type==2){
						value=Integer.parseInt(coupon.optString("reduce"));
					}
					String type=coupon.optString("type");
					String useLimit=coupon.optString("useLimit");
					String url=coupon.optString("picUrlGet");
					String des=coupon.optString("description");
					String tab=coupon.optString("tab");
					Coupon c=new Coupon(value, id, series_type, type, url, des,tab, useLimit);
					LogUtils.i("", "coupon="+c.toString());
					list.add(c);
					
				}
				
			
				
			}
			problems.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		problems.put("description", description);
		problems.put("result", result);
		super.setResult(problems);
	}
	
	

}
