/*
 * Reduces a reply to a Result made of the integer result under a configurable root object and the
 * top-level describetion text, for calls whose reply is just an outcome code.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParser extends JsonObjectParser{
	private String rootResponse;
	
	
	public UpdateParser() {
		super();
	}
	
	public UpdateParser(String root){
		super();
		setRootResponse(root);
	}
	
	@Override
	public void parserData() {
		
		if(getErrorCode() == 200){
			try {
				String description = getData().optString("describetion");
				// getJSONObject throws when the root key is absent, so the catch prints the trace
				// and setResult is never called.
				JSONObject updateResponse = getData().getJSONObject(getRootResponse());
				int result = updateResponse.optInt("result");
				super.setResult(new Result(result, description));
				
			} catch (JSONException e) {
				e.printStackTrace();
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
