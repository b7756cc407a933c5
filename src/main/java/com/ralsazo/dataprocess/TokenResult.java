/*
 * Subclass of TokenInfo that adds nothing; its constructor passes the access token, refresh token
 * and error fields straight to the parent.
 */
package com.ralsazo.dataprocess;

import com.ralsazo.yangche.http.model.TokenInfo;

/**
 * OAuth令牌：与登录令牌 TokenInfo 相同
 */
public class TokenResult extends TokenInfo {

	public TokenResult(String access_token, String refresh_token, String error, String error_description) {
		super(access_token, refresh_token, error, error_description);
	}
}
