/*
 * Reads the get_useableyouhuiquan_response array into MyCoupon objects and keeps only those with
 * status 1 and isExpira N, returning them under list1 with description and result. Each kept
 * coupon gets a usage text from its series_type and a youhuiMoney string cut to at most two
 * decimals. A missing response or array makes the result null.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCouponParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String,Object> problems=new HashMap<String, Object>();
		ArrayList<MyCoupon> list=new ArrayList<MyCoupon>();
		
		LogUtils.i("getdataback","data="+getData().toString());
		
		String description=getData().optString("description");
		JSONObject returnS=getData().optJSONObject("get_useableyouhuiquan_response");
		String result=returnS==null ? "" : returnS.optString("result");
		JSONArray coupon_list=returnS==null ? null : returnS.optJSONArray("youHuiQuanVO");
		
		// An empty array still yields a map whose list1 is empty, which differs from this null.
		if(coupon_list==null){
			super.setResult(null);
		}else{
			for (int i = 0; i < coupon_list.length(); i++) {
				try {
					JSONObject c=(JSONObject) coupon_list.get(i);
					String date=c.optString("typeName");
					
					String value=c.optString("denominationValue");
					String discount=c.optString("discount");
					String out_date=c.optString("expirationTime");
					String info=c.optString("info");
					String is_out=c.optString("isExpira");
					String ori=c.optString("origin");
					String url=c.optString("picUrl");
					String reduce=c.optString("reduce");
					String series_type=c.optString("series_type");
					String status=c.optString("status");
					String type=c.optString("type");
					String limit=c.optString("useLimit");
					String id=c.optString("youHuiQuanId");
					String money=c.optString("youhuiMoney");
					// 保留两位小数
					int d=money.indexOf('.');
					// Cutting keeps the text without rounding: 12.345 has the dot at index 2 and
					// becomes 12.34, while 12.3 and 12 are left unchanged.
					if(d>=0&&money.length()>d+2){
						money=money.substring(0, d+3);
					}
					String tab=c.optString("tab");
					String remainDay=c.optString("remainDay");
					String des;
					if(series_type.equals("0")){
						des="使用"+value+"元优惠券";
					}else if(series_type.equals("1")){
						// A discount that does not parse as a double skips only this coupon.
						Double dis=BigDecimal.valueOf(Double.parseDouble(discount)).movePointRight(1).doubleValue();
						// With discount 0.85 this reads 使用8.5折优惠券; the Double text keeps a
						// trailing .0, so 0.8 shows as 8.0.
						des="使用"+dis+"折优惠券";
					}else{
						des="使用减"+reduce+"元满减优惠券";
					}
					
					MyCoupon mc=new MyCoupon(date, value, discount, out_date, info, is_out, ori, url, reduce, series_type, status, type, limit, id,money,des,tab,remainDay);
					
					// The filter runs after the text is built, so a bad discount on a coupon that
					// would be dropped anyway still goes through the catch.
					if(status.equals("1")&&is_out.equals("N")){
						list.add(mc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
				
			
			
			problems.put("description", description);
			problems.put("result", result);
			problems.put("list1", list);
			
			LogUtils.i("pro", problems.toString());
			super.setResult(problems);
		}
		
	}
	
	

}
