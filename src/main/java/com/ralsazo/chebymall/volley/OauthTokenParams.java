/*
 * Parameter map preloaded with the customer ID and OAuth token read through SystemUtil; with adds
 * a pair and returns the same map, so calls can be chained.
 */
package com.ralsazo.chebymall.volley;

import android.app.Activity;

import com.ralsazo.chebymall.util.SystemUtil;

import java.util.HashMap;

@SuppressWarnings("serial")
public class OauthTokenParams extends HashMap<String, String> {

	public OauthTokenParams(Activity activity){
		this.put("oauthId", SystemUtil.getCustomerID(activity));// 用户ID
		this.put("oauth_token", SystemUtil.getOauthToken(activity));// 令牌
	}

	public OauthTokenParams with(String key, String value) {
		this.put(key, value);
		return this;
	}

}
