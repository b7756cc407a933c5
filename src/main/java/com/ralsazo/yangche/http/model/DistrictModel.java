/*
 * Immutable district entry: a numeric code and a name, set once by the constructor, with no child
 * list beneath it.
 */
package com.ralsazo.yangche.http.model;

/**
 * 地址: 区县
 */
public class DistrictModel {
	private int code;
	private String name;

	public DistrictModel(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
