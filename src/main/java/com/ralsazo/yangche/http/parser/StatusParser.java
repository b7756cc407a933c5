/*
 * Maps the object found under a configurable root key of the response data onto a UserStatus with
 * fastjson, and stores it, or null, as the parser result.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.UserStatus;

import org.json.JSONObject;

public class StatusParser extends JsonObjectParser {
	private String rootResponse;
	
	
	public StatusParser() {
		super();
	}

	public StatusParser(String root){
		super();
		setRootResponse(root);
	}
	@Override
	public void parserData() {
			if(getData() != null){
				JSONObject json = getData().optJSONObject(getRootResponse());
				// A missing root key, or a value that is not an object, gives null rather than an
				// empty UserStatus.
				UserStatus info = json == null ? null : com.alibaba.fastjson.JSONObject.parseObject(json.toString(), UserStatus.class);
				setResult(info);
			}else{
				setResult(null);
			}
		
	}
	public String getRootResponse() {
		return rootResponse;
	}
	public void setRootResponse(String rootResponse) {
		this.rootResponse = rootResponse;
	}




}
