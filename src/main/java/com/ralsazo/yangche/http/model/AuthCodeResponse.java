/*
 * Immutable result of a verification-code request: all three values are fixed by the constructor,
 * and the result status is a String rather than a number.
 */
package com.ralsazo.yangche.http.model;

/**
 * 获取验证码返回结果
 */
public class AuthCodeResponse {
	private String descriptioin;
	private String result;
	private String code;

	public AuthCodeResponse(String descriptioin, String result, String code) {
		this.descriptioin = descriptioin;
		this.result = result;
		this.code = code;
	}

	public String getDescriptioin() {
		return descriptioin;
	}

	public String getResult() {
		return result;
	}
}
