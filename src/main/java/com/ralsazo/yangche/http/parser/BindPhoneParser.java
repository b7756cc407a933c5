/*
 * Parses a phone-binding reply on HTTP 200 into an AuthCodeResponse, reading "description" and
 * "result" from the top level of the data.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.AuthCodeResponse;

public class BindPhoneParser extends JsonObjectParser{

	private String rootResponse;
	
	public BindPhoneParser(){
		
	}
	public BindPhoneParser(String rootResponse){
		this.rootResponse = rootResponse;
	}
	@Override
	public void parserData() {
		if(getErrorCode() == 200){
			String descriptioin = getData().optString("description");
			int result = getData().optInt("result");
			// The integer result becomes text; a missing key gives 0, so "0". The code slot is
			// always "0".
			super.setResult(new AuthCodeResponse(descriptioin,""+result,"0"));
		}
	}
	public String getRootResponse() {
		return rootResponse;
	}
	public void setRootResponse(String rootResponse) {
		this.rootResponse = rootResponse;
	}

	
}
