/*
 * Parses a login reply into a LoginResult of result, user_id, open_pwd and open_name. The
 * parserData() override reads the object named by rootResponse from getData(). parserData(String)
 * parses raw text and always reads "response".
 */
package com.ralsazo.yangche.http.parser;

import android.text.TextUtils;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends JsonObjectParser{

	private String rootResponse;
	
	public LoginParser(){
		
	}
	public LoginParser(String rootResponse){
		this.rootResponse = rootResponse;
	}
	@Override
	public void parserData() {
		// Gated on data being present, not on the error code. With no data, the result is set to
		// null explicitly.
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
	public LoginResult parserData(String data){
		LoginResult loginResult = null;
		JSONObject rootObject;
		try {
			rootObject = new JSONObject(data).optJSONObject("response");
			String result = rootObject.optString("result");
			String user_id = rootObject.optString("user_id");
			String open_pwd = rootObject.optString("open_pwd");
			String open_name = rootObject.optString("open_name");
		   // Unlike the override, this builds the result even when "result" is empty.
		   loginResult = new LoginResult(result,user_id,open_pwd,open_name);
		} catch (JSONException e) {
			// Text that is not valid JSON is logged, and null is returned.
			e.printStackTrace();
			loginResult = null;
		}
	return loginResult;
	}
	
}
