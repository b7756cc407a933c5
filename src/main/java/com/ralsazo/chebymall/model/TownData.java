/*
 * Holds one JSONArray in a static field shared process-wide; null until setTownData runs.
 */
package com.ralsazo.chebymall.model;

import org.json.JSONArray;

public class TownData {
	private static JSONArray townData = null;

	public static JSONArray getTownData() {
		return townData;
	}

	public static void setTownData(JSONArray data) {
		townData = data;
	}
	

}
