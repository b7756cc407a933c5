/*
 * Immutable token response that holds an access and refresh token pair alongside error and
 * error-description fields; all four come from the constructor, and nothing here checks which of
 * them are filled.
 */
package com.ralsazo.yangche.http.model;

/**
 * 登录令牌
 */
public class TokenInfo {
	private String access_token;
	private String refresh_token;
	private String error;
	private String error_description;

	public TokenInfo(String access_token, String refresh_token, String error, String error_description) {
		this.access_token = access_token;
		this.refresh_token = refresh_token;
		this.error = error;
		this.error_description = error_description;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}
}
