/*
 * Reads the get_jifen_list_response reply into one map: isQianDao, result, jiFenSum and
 * continuingQianDaoNum are stored as registed, result, ap and serial, and each jiFenListVO entry
 * becomes an ApRecord in ap_list.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.coupon.ApRecord;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetApParser extends JsonObjectParser{

	@Override
	public void parserData() {
		HashMap<String,Object> problems=new HashMap<String, Object>();
		
		LogUtils.i("积分列表", "data="+getData().toString());
		String description=getData().optString("description");
		JSONObject returnS=getData().optJSONObject("get_jifen_list_response");
		String registed=returnS.optString("isQianDao");
		String result=returnS.optString("result");
		String ap=returnS.optString("jiFenSum");
		String serial=returnS.optString("continuingQianDaoNum");
		JSONArray ap_list=returnS.optJSONArray("jiFenListVO");
		ArrayList<ApRecord> aplist=new ArrayList<ApRecord>();
		// When jiFenListVO is absent the map has no ap_list key at all, rather than an empty list,
		// so a lookup of ap_list then returns null.
		if(ap_list!=null){
			LogUtils.i("length", ap_list.length()+"");
			for (int i = 0; i < ap_list.length(); i++) {
				JSONObject apj=ap_list.optJSONObject(i);
				String score=apj.optString("score");
				// Positive scores gain a plus sign, so 5 becomes +5 while 0 and -3 stay as they
				// are; a score that is not an integer makes parseInt throw.
				if(Integer.parseInt(score)>0){
					score="+"+score;
				}
				String ori=apj.optString("origin");
				String date=apj.optString("creatDate");
				String type=apj.optString("type");
				String out_date=apj.optString("expirationTime");
				ApRecord ar=new ApRecord(score, ori, date, type, out_date);
				aplist.add(ar);
			}
			problems.put("ap_list", aplist);
		}
		
		
		problems.put("description", description);
		problems.put("result", result);
		problems.put("ap",ap);
		problems.put("serial",serial);
		problems.put("registed", registed);
		super.setResult(problems);
	}
	

}
