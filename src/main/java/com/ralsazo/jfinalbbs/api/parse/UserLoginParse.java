/*
 * Turns a login response with error code 200 into a User by copying each field from the JSON
 * stored as a string under "detail", then sets that User, or null if parsing fails, as the result;
 * other codes set no result.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.User;

import org.json.JSONObject;

/**
 * 登录数据解析类
 * 
 */
public class UserLoginParse extends JsonObjectParser {

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			User mUser = new User();
			try {
				// The "detail" value is itself a JSON string, so it is parsed a second time here.
				JSONObject json = new JSONObject(getData().getString("detail"));
				mUser.setIn_time(json.getString("in_time"));
				mUser.setNickname(json.getString("nickname"));
				mUser.setOpen_id(json.getString("open_id"));
				mUser.setThirdlogin_type(json.getString("thirdlogin_type"));
				mUser.setScore(json.getInt("score"));
				mUser.setExpire_time(json.getString("expire_time"));
				mUser.setAvatar(json.getString("avatar"));
				mUser.setPassword(json.getString("password"));
				mUser.setId(json.getString("id"));
				mUser.setUsername(json.getString("username"));
				mUser.setEmail(json.getString("email"));
				mUser.setMission(json.getString("mission"));
				mUser.setToken(json.getString("token"));
				mUser.setAddress(json.getString("address"));
				mUser.setGender(json.getString("gender"));
				mUser.setSignature(json.getString("signature"));
			} catch (Exception e) {
				// A single missing key or a non-numeric "score" throws, so a partly filled User is
				// never returned.
				mUser = null;
				LogUtils.i("UserLoginParse", "测试UserLoginParse异常", e);
			} finally {
				super.setResult(mUser);
			}
		}
	}

}
