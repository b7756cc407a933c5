/*
 * Turns the reservation response JSON into a ReserveMechanicResponse only when the error code is
 * 200; for any other code no result is set.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.ReserveMechanicResponse;

import org.json.JSONObject;

/**
 * 预约技工返回解析
 */
public class ReserveMechanicParser extends JsonObjectParser {

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			String description = getData().optString("describetion");
			int result = getData().optInt("result");
			// A missing response object is swapped for an empty one, so task_id and focuse fall
			// back to optInt's default of 0 instead of throwing.
			JSONObject response = getData().optJSONObject("response");
			if (response == null) {
				response = new JSONObject();
			}
			int task_id = response.optInt("task_id");
			int focuse = response.optInt("focuse");
			super.setResult(new ReserveMechanicResponse(description, result, task_id, focuse));
		}
	}
}
