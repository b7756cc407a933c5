/*
 * Simulates a login: it saves a fixed token pair and empty error fields to the default shared
 * preferences, then opens MainActivity with user id 163.
 */
package com.ralsazo.coupon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralsazo.dataprocess.TokenResult;

/**
 * 登陆模拟
 */
public class UserLoginActivity extends BaseActivity{
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	TokenResult tokenResult =new TokenResult("ACCESS_TOKEN_PLACEHOLDER", "REFRESH_TOKEN_PLACEHOLDER", "", "");
	setToken(tokenResult);
	Intent in=new Intent(this,MainActivity.class);
	in.putExtra("user_id",163);
	startActivity(in);
	
}

/**
 * 将用户的令牌保存到本地
 * @param token
 */
public void setToken(TokenResult token){
	SharedPreferences preferences=PreferenceManager.
			getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor=preferences.edit();
	// Each putString is followed by commit, which writes synchronously. Every commit saves all
	// changes gathered in the shared editor so far.
	editor.putString("access_token", token.getAccess_token()).commit();
	editor.putString("refresh_token", token.getRefresh_token()).commit();
	editor.putString("error",token.getError()).commit();
	editor.putString("error_description", token.getError_description()).commit();

	}

}
