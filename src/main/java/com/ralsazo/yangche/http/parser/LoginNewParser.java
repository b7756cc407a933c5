/*
 * Holds two login parsers. The parserData() override reads result, user id and credentials from
 * the object named by rootResponse into a LoginResult. parserData(String) parses raw text, reads
 * its "response" object, and builds the fuller LoginNewResult with profile fields and tokens. The
 * override is gated on getData() being non-null, not on the error code.
 */
package com.ralsazo.yangche.http.parser;

import android.text.TextUtils;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.LoginNewResult;
import com.ralsazo.yangche.http.model.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewParser extends JsonObjectParser{

	private String rootResponse;
	
	public LoginNewParser(){
		
	}
	public LoginNewParser(String rootResponse){
		this.rootResponse = rootResponse;
	}
	@Override
	public void parserData() {
		if (getData() != null) {
			JSONObject rootObject = getData().optJSONObject(getRootResponse());
			String result = rootObject.optString("result");
			String user_id = rootObject.optString("user_id");
			String open_pwd = rootObject.optString("open_pwd");
			String open_name = rootObject.optString("open_name");
			
			// An empty or absent result leaves setResult uncalled.
			if(!TextUtils.isEmpty(result)){
				super.setResult(new LoginResult(result,user_id,open_pwd,open_name));
			}
		}else{
			// With no data, the result is set to null explicitly.
			super.setResult(null);
		}
	}
	public String getRootResponse() {
		return rootResponse;
	}
	public void setRootResponse(String rootResponse) {
		this.rootResponse = rootResponse;
	}
	
	/**
	 * 用户登录
	 */
	public LoginNewResult parserData(String data){
		// Stays null, and is returned as null, when the text is not valid JSON.
		LoginNewResult loginResult = null;
		JSONObject rootObject;
		try {
			String description =  new JSONObject(data).optString("description");
			// The text is parsed twice: once for the top-level description and once for response.
			rootObject = new JSONObject(data).optJSONObject("response");
			String result = rootObject.optString("result");
			String user_id = rootObject.optString("user_id");
			String user_name = rootObject.optString("user_name");
			String home_address = rootObject.optString("home_address");
			String phone_num = rootObject.optString("phone_num");
			String photo = rootObject.optString("photo");
			String open_name = rootObject.optString("open_name");
			String open_pwd = rootObject.optString("open_pwd");
			String access_token = rootObject.optString("access_token");
			String refresh_token = rootObject.optString("refresh_token");
			// optString turns a numeric value into its text, so expires_in is kept as a string.
			String expires_in = rootObject.optString("expires_in");
			String recommend_code = rootObject.optString("recommend_code");
			
		   // Missing fields arrive as empty strings, since optString defaults to an empty string.
		   loginResult = new LoginNewResult(description,result,user_id,user_name,home_address,phone_num,photo,open_name,open_pwd,
				   access_token,refresh_token,expires_in,recommend_code);
		  
		} catch (JSONException e) {
			e.printStackTrace();
			loginResult = null;
		}
	return loginResult;
	}
	
}
