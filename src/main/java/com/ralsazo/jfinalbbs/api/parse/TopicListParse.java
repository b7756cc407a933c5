/*
 * Parses one page of the topic list into a TopicList: paging fields first, then the list array,
 * keeping only entries whose show_status is 1. The page is stored as the result only after every
 * entry parsed; any missing field or bad value throws, is logged, and leaves no result.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.TopicList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListParse extends JsonObjectParser {

	@Override
	public void parserData() {
		if (getErrorCode() == 200) {

			TopicList topicList = new TopicList();
			try {
				String strDetail = getData().getString("detail");
				JSONObject jsonObject = new JSONObject(strDetail);
				// Paging values are copied from the server unchanged, so totalRow and pageSize
				// still count entries that the show_status filter below drops.
				topicList.setLastPage(jsonObject.getBoolean("lastPage"));
				topicList.setPageSize(jsonObject.getInt("pageSize"));
				topicList.setPageNumber(jsonObject.getInt("pageNumber"));
				topicList.setFirstPage(jsonObject.getBoolean("firstPage"));
				topicList.setTotalRow(jsonObject.getInt("totalRow"));
				topicList.setTotalPage(jsonObject.getInt("totalPage"));

				String strList = jsonObject.getString("list");
				JSONArray jsonArray = new JSONArray(strList);
				List<Topic> topics = new ArrayList<Topic>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					
					// Only show_status 1 is kept; for example entries with 1, 0 and 1 give a list
					// of two topics. An entry missing show_status throws and discards the whole
					// page.
					if (object.getInt("show_status") == 1) {
						// No content field is read here, so topics in the list carry no body text.
						Topic topic = new Topic();
						topic.setIn_time(object.getString("in_time"));
						topic.setOriginal_url(object.getString("original_url"));
						topic.setNickname(object.getString("nickname"));
						topic.setReply_count(object.getInt("reply_count"));
						topic.setTab(object.getString("tab"));
						topic.setGood(object.getInt("good"));
						topic.setSectionName(object.getString("sectionName"));
						topic.setAvatar(object.getString("avatar"));
						topic.setId(object.getString("id"));
						topic.setTitle(object.getString("title"));
						topic.setReposted(object.getInt("reposted"));
						topic.setS_id(object.getInt("s_id"));
						topic.setAuthor_id(object.getString("author_id"));
						topic.setView(object.getInt("view"));
						topic.setImageurl(object.getString("image"));
						topic.setModify_time(object.getString("modify_time"));
						topic.setShow_status(object.getInt("show_status"));
						topic.setTop(object.getInt("top"));
						topics.add(topic);
					}
				}
				topicList.setList(topics);

				super.setResult(topicList);

			} catch (Exception e) {
				LogUtils.i("ThemeParse", "测试ThemeParse异常", e);
			}
		}
	}
}
