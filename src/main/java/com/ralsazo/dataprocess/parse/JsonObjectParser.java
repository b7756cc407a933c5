/*
 * Base for parsers that DataProcess drives: the caller sets data and error code, then calls
 * parserData, then reads getResult.
 */
package com.ralsazo.dataprocess.parse;

import org.json.JSONObject;

/**
 * Json对象解析: 子类在 parserData 里读 getData(), 用 setResult 交出结果
 */
public abstract class JsonObjectParser {
	private JSONObject data;
	private int errorCode;
	private Object result;

	/**
	 * Runs after setData and setErrorCode; getData may be null, and the output must be stored with
	 * setResult.
	 */
	public abstract void parserData();

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
