/*
 * Sends a GET to a fixed recommendation endpoint and turns the reply into a list of MechanicInfo
 * objects, using a parser defined inside this class. The parser shows a toast through the outer
 * context, so it is an inner class and not a static one.
 */
package com.ralsazo.yangche.http.process;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.model.MechanicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendMechanicProcess extends DataProcess{

	private Context	context;
	
	private static final String url = "http://api.server.example:8080/yangche3/service/customer/get_recommend_mech.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	
	public RecommendMechanicProcess(Context context){
		this.context = context;
	}
	
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(context)){
			// nameValuePairs is not declared in this class, so this passes the field inherited
			// from DataProcess. This class never assigns that field.
			fetcher = new JsonObjectVolleyNetworkDataFetcher(context, url, type, nameValuePairs);
			parser = new RecommendMechanicParser();
		}
	}

	private class RecommendMechanicParser extends JsonObjectParser{

		@Override
		public void parserData() {
			// Created before any checks, so every path that reaches setResult stores a list, never
			// null.
			List<MechanicInfo> infos = new ArrayList<MechanicInfo>();
			// A status other than 200, null data, a result other than 1 or a missing array each
			// leave the list empty, and that empty list is still passed to setResult.
			if(getErrorCode() == 200){
				
				JSONObject jsonObject = getData();
				
				if(jsonObject != null){
					JSONObject get_recommend_mech_response = jsonObject.optJSONObject("get_recommend_mech_response");
					
					
					// This path returns before setResult, so no result is stored and only the
					// toast is shown.
					if(get_recommend_mech_response == null){
						ToastUtil.showShort(context, "服务器异常,请稍后再试");
						return;
					}
					int result = get_recommend_mech_response.optInt("result");
					
					if(result == 1){
						JSONArray mechanic = get_recommend_mech_response.optJSONArray("mechanic");
						if(mechanic != null){
							for(int i=0;i<mechanic.length();i++){
								// Each element is read back as a JSON string and mapped onto
								// MechanicInfo by fastjson. For a three-element array the loop
								// runs for i = 0, 1 and 2 and adds three entries.
								MechanicInfo mechanicInfo = JSON.parseObject(mechanic.optString(i),MechanicInfo.class);
								infos.add(mechanicInfo);
							}
						}
						
					}
				}
				
			}
			setResult(infos);
		}
		
	}
	
	
}
