/*
 * Tells whether a response is expected as a JSON object or a JSON array.
 */
package com.ralsazo.dataprocess.type;

public enum JsonType {
	JSONObect, JSONArray
}
