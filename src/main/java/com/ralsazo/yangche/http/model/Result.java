/*
 * Immutable generic response: an int result code and a description string, set once by the
 * constructor.
 */
package com.ralsazo.yangche.http.model;

/**
 * 通用返回结果
 */
public class Result {
	private int result;
	private String describetion;

	public Result(int result, String describetion) {
		this.result = result;
		this.describetion = describetion;
	}

	public int getResult() {
		return result;
	}

	public String getDescribetion() {
		return describetion;
	}
}
