/*
 * On HTTP 200, collects confirmed orders from a JSON array stored as text under "data", keeping
 * bidId and rescueType for each.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.model.MechanicConfirmOrders;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取所有已确认订单
 */
public class GetMechanicConfirmOrdersParse extends JsonObjectParser {
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			ArrayList<MechanicConfirmOrders> arrayList = new ArrayList<MechanicConfirmOrders>();
			try {
				// The "data" value is parsed as an array from text. A missing key yields an empty
				// string, which throws.
				JSONArray jsonArray = new JSONArray(getData().optString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					MechanicConfirmOrders mechanicConfirmOrders = new MechanicConfirmOrders();
					mechanicConfirmOrders.setBidId(jsonArray
							.getJSONObject(i).getString("bidId"));
					mechanicConfirmOrders.setRescueType(jsonArray
							.getJSONObject(i).getString("rescueType"));
					arrayList.add(mechanicConfirmOrders);
				}
			} catch (Exception e) {
				// On failure, orders read before the bad element are kept. setResult runs here and
				// again after the block, both times with the same list.
				setResult(arrayList);
			}
			setResult(arrayList);
		}
	}
}
