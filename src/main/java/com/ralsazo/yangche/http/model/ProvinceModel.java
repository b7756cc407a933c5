/*
 * Immutable province entry: a numeric code, a name and an untyped child list, all fixed at
 * construction.
 */
package com.ralsazo.yangche.http.model;

import java.util.List;

/**
 * 地址: 省
 */
public class ProvinceModel {
	private int code;
	private String name;
	private List<?> list;

	public ProvinceModel(int code, String name, List<?> list) {
		this.code = code;
		this.name = name;
		this.list = list;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
