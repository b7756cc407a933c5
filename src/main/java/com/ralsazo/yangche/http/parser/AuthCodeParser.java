/*
 * Reads an auth-code reply on HTTP 200. It finds the object named by rootResponse and, if its
 * "result" is non-empty, packs the top-level "description", that result and "phone_code" into an
 * AuthCodeResponse. rootResponse must be set by the constructor or the setter before parsing.
 */
package com.ralsazo.yangche.http.parser;

import android.text.TextUtils;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.AuthCodeResponse;

import org.json.JSONObject;

public class AuthCodeParser extends JsonObjectParser{

	private String rootResponse;
	
	public AuthCodeParser(){
		
	}
	public AuthCodeParser(String rootResponse){
		this.rootResponse = rootResponse;
	}
	@Override
	public void parserData() {
		if(getErrorCode() == 200){
			String descriptioin = getData().optString("description");
			JSONObject rootObject = getData().optJSONObject(getRootResponse());
			String result = rootObject.optString("result");
			// An empty or absent result leaves setResult uncalled.
			if(!TextUtils.isEmpty(result)){
				String authCode = rootObject.optString("phone_code");
				if (!TextUtils.isEmpty(authCode)) {
					super.setResult(new AuthCodeResponse(descriptioin,result,authCode));
				}else{
					// A missing or empty phone_code is stored as the string "0".
					super.setResult(new AuthCodeResponse(descriptioin,result,"0"));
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
