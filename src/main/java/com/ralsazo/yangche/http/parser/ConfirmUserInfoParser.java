/*
 * On HTTP 200, combines the top-level "description" with "result" and "return_msg" from the
 * "response" object into a ConfirmUserInfo.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.ConfirmUserInfo;

import org.json.JSONObject;

public class ConfirmUserInfoParser extends JsonObjectParser {
	
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			String description = getData().optString("description");
			JSONObject rootObject = getData().optJSONObject("response");
			// When absent, result falls back to 0 and return_msg to an empty string.
			int result = rootObject.optInt("result");
			String return_msg = rootObject.optString("return_msg");
			setResult(new ConfirmUserInfo(description, result, return_msg));
		}
	}

}
