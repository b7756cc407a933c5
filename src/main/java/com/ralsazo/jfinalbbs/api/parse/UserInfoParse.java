/*
 * Parses a user profile response into a UserInfo with the user, their collected topics and their
 * own topics. It first requires the body's code field to be the text 200, then reads the detail
 * text; an empty detail gives an empty UserInfo as the result. userParse and collectTopicsParse do
 * the per-object work and throw on any missing field, which parserData catches and logs without
 * setting a result.
 */
package com.ralsazo.jfinalbbs.api.parse;

import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.User;
import com.ralsazo.jfinalbbs.api.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParse extends JsonObjectParser {

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			try {
				// Both the outer error code and the body's code string must be 200; a body code
				// such as 500 returns with no result. If the code key is missing, the exception is
				// only logged and parsing goes on to detail.
				String code = getData().getString("code");
				if (!code.equals("200")) {
					return;
				}
			} catch (JSONException e1) {
				LogUtils.i("UserInfoParse", "测试UserInfoParse JSONException异常", e1);
			}

			UserInfo userInfo = new UserInfo();
			try {
				String strDetail = getData().getString("detail");

				// An empty or null detail string still produces a result: a UserInfo with nothing
				// set.
				if (TextUtils.isEmpty(strDetail)) {
					super.setResult(userInfo);
				} else {
					JSONObject jsonDetail = new JSONObject(strDetail);
					JSONObject jsonUser = new JSONObject(jsonDetail.getString("user"));

					User user = userParse(jsonUser);
					userInfo.setUser(user);

					// Collects and topics go through the same method, so both lists drop entries
					// whose show_status is not 1.
					JSONArray jsonArrayCollect = new JSONArray(jsonDetail.getString("collects"));
					List<Topic> collectTopics = collectTopicsParse(jsonArrayCollect);
					userInfo.setCollectTopics(collectTopics);

					JSONArray jsonArrayTopics = new JSONArray(jsonDetail.getString("topics"));
					List<Topic> topics = collectTopicsParse(jsonArrayTopics);
					userInfo.setTopics(topics);

					// The result is set only after user, collects and topics all parsed; a failure
					// in any of them leaves no result.
					super.setResult(userInfo);
				}

			} catch (Exception e) {
				LogUtils.i("UserInfoParse", "测试UserInfoParse异常", e);
			}
		}
	}

	/**
	 * Builds Topic objects from an array, keeping only show_status 1 entries; nickname, avatar,
	 * reply_count, tab and sectionName are not read, so they stay unset on these topics. Any
	 * missing key that is read throws JSONException to the caller.
	 */
	private List<Topic> collectTopicsParse(JSONArray jsonArrayCollect) throws JSONException {
		List<Topic> collectTopics = new ArrayList<Topic>();

		for (int i = 0; i < jsonArrayCollect.length(); i++) {
			JSONObject jsonTopic = jsonArrayCollect.getJSONObject(i);

			if (jsonTopic.getInt("show_status") == 1) {
				Topic topic = new Topic();

				topic.setIn_time(jsonTopic.getString("in_time"));
				topic.setOriginal_url(jsonTopic.getString("original_url"));
				topic.setGood(jsonTopic.getInt("good"));
				topic.setId(jsonTopic.getString("id"));
				topic.setContent(jsonTopic.getString("content"));
				topic.setTitle(jsonTopic.getString("title"));
				topic.setReposted(jsonTopic.getInt("reposted"));
				topic.setS_id(jsonTopic.getInt("s_id"));
				topic.setAuthor_id(jsonTopic.getString("author_id"));
				topic.setView(jsonTopic.getInt("view"));
				topic.setImageurl(jsonTopic.getString("image"));
				topic.setModify_time(jsonTopic.getString("modify_time"));
				topic.setShow_status(jsonTopic.getInt("show_status"));
				topic.setTop(jsonTopic.getInt("top"));
				collectTopics.add(topic);
			}
		}
		return collectTopics;
	}

	/**
	 * Copies every user field with getString or getInt, so the JSON must contain all seventeen
	 * keys read here and score must convert to an int.
	 */
	private User userParse(JSONObject jsonUser) throws JSONException {
		User user = new User();

		user.setIn_time(jsonUser.getString("in_time"));
		user.setNickname(jsonUser.getString("nickname"));
		user.setOpen_id(jsonUser.getString("open_id"));
		user.setThirdlogin_type(jsonUser.getString("thirdlogin_type"));
		user.setScore(jsonUser.getInt("score"));
		user.setExpire_time(jsonUser.getString("expire_time"));
		user.setAvatar(jsonUser.getString("avatar"));
		user.setPassword(jsonUser.getString("password"));
		user.setUrl(jsonUser.getString("url"));
		user.setId(jsonUser.getString("id"));
		user.setUsername(jsonUser.getString("username"));
		user.setEmail(jsonUser.getString("email"));
		user.setMission(jsonUser.getString("mission"));
		user.setToken(jsonUser.getString("token"));
		user.setAddress(jsonUser.getString("address"));
		user.setGender(jsonUser.getString("gender"));
		user.setSignature(jsonUser.getString("signature"));
		return user;
	}
}
