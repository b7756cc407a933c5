/*
 * Turns the "list" array inside "response" into SeriesModel objects using fastjson. It publishes
 * only on HTTP 200, result 1 and a non-empty array.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.chebymall.model.SeriesModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCarSeriesParser extends JsonObjectParser {
	@Override
	public void parserData() {
		List<SeriesModel> list = new ArrayList<SeriesModel>();
		if (getErrorCode() == 200) {
			JSONObject jsonObject = getData().optJSONObject("response");
			if (jsonObject.optInt("result") == 1) {
				JSONArray arrays = jsonObject.optJSONArray("list");
				// An absent or empty array leaves setResult uncalled rather than publishing the
				// empty list created above.
				if (arrays != null&&arrays.length() > 0) {
					list = com.alibaba.fastjson.JSONArray.parseArray(
							arrays.toString(), SeriesModel.class);
					super.setResult(list);
				}
			}
		}
	}

}
