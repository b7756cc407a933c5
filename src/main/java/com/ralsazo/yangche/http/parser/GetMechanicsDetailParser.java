/*
 * Fetches a mechanic's detail on HTTP 200. It looks up the object named by rootResponse and shows
 * a short toast through the given activity when that object is missing. When its result is 1, it
 * binds "mechanic" to a MechanicInfo with fastjson. rootResponse and activity come from the
 * two-argument constructor.
 */
package com.ralsazo.yangche.http.parser;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.MechanicInfo;

import org.json.JSONObject;

public class GetMechanicsDetailParser extends JsonObjectParser {
	private String rootResponse;
	/**
	 * Used for the toast. The no-argument constructor leaves it and rootResponse null.
	 */
	private Activity activity;
	public GetMechanicsDetailParser(){
		
	}
	public GetMechanicsDetailParser(Activity activity,String rootResponse){
		setRootResponse(rootResponse);
		this.activity = activity;
	}
	
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			JSONObject jsonObject = getData();
			if (jsonObject != null) {
				JSONObject get_bid_response = jsonObject.optJSONObject(getRootResponse());
				if (get_bid_response==null) {
					// No result is set on this path.
					ToastUtil.showShort(activity, "服务器异常,请稍后再试");
				}else{
					if (get_bid_response.optInt("result") == 1) {
						JSONObject mechanic = get_bid_response.optJSONObject("mechanic");
						LogUtils.i("mechanic信息", mechanic.toString());
						// The org.json object is turned back into text so fastjson can map its
						// fields by name.
						MechanicInfo mechanicInfo = JSON.parseObject(mechanic.toString(),MechanicInfo.class);
						setResult(mechanicInfo);
					}
				}
			}
		}
	}
	 
	public String getRootResponse() {
		return rootResponse;
	}
	public void setRootResponse(String rootResponse) {
		this.rootResponse = rootResponse;
	}

}
