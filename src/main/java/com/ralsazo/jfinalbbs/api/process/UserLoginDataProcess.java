/*
 * Builds the form parameters for an app login and, when the network is up, pairs a POST fetcher
 * for the login URL with a UserLoginParse parser. The constructor stores the caller's values and
 * builds the parameter list once, and createFetcherAndParser passes that same list to the fetcher.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.UserLoginParse;
import com.ralsazo.jfinalbbs.demo.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录数据处理类
 * 
 */
public class UserLoginDataProcess extends DataProcess {

	private static final String url = "https://bbs.example/api/user/applogin";
	private static final HttpRequestType type = HttpRequestType.POST;

	private String userid;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	private Activity activity;
	private String username;
	private String password;
	private String nickname;
	private String avatarUrl;

	public UserLoginDataProcess(Activity activity, String userid, String username, String password, String nickname,
			String avatarUrl) {
		this.userid = userid;
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		// Must run after the assignments above because it reads those fields; called earlier,
		// every value it reads would be null.
		addNameValuePair();
	}

	private void addNameValuePair() {
		nameValuePairs.add(new BasicNameValuePair("userid", Tools.SHA1(this.userid)));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		if (!TextUtils.isEmpty(nickname)) {
			try {
				// Encodes with the platform default charset, then reads the bytes as ISO-8859-1,
				// one char per byte; with a UTF-8 default, the two-byte "é" becomes two chars.
				String nickname_iso = new String(this.nickname.getBytes(), "ISO-8859-1");
				nameValuePairs.add(new BasicNameValuePair("nickname", nickname_iso));
			} catch (UnsupportedEncodingException e) {
				LogUtils.i("UserLoginDataProcess", "测试UserLoginDataProcess转化iso异常", e);
			}
		}
		// A null or empty avatar URL adds no avatar pair, the same rule the nickname follows.
		if (!TextUtils.isEmpty(avatarUrl)) {
			nameValuePairs.add(new BasicNameValuePair("avatar", avatarUrl));
		}
	}

	@Override
	public void createFetcherAndParser() {
		// Without network, fetcher and parser are left as they were.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			parser = new UserLoginParse();
		}
	}
}
