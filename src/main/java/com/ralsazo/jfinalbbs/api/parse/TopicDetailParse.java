/*
 * Turns the response for one topic into a TopicDetail holding the topic, its replies and the
 * collect flag. The detail value is read as text and parsed again as JSON, and so are its topic,
 * its replies and each reply's image lists. Topic fields are required while reply fields are
 * optional, so a missing topic field loses the whole result but a missing reply field becomes
 * empty text. The result is stored only after every step succeeds, so any exception is logged and
 * leaves no result set.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.TopicDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回：TopicDetail
 * 
 */
public class TopicDetailParse extends JsonObjectParser {

	/**
	 * Runs only when getErrorCode() is 200; for any other code it returns without setting a
	 * result.
	 */
	@Override
	public void parserData() {
		
		if (getErrorCode() == 200) {
			TopicDetail detail = new TopicDetail();
			try {
				// The detail value is read as text and parsed into an object; a missing detail key
				// throws JSONException, which lands in the catch below with no result set.
				String strDetail = getData().getString("detail");
				JSONObject jsonObject = new JSONObject(strDetail);

				String strTopic = jsonObject.getString("topic");
				JSONObject jsonTopic = new JSONObject(strTopic);

				// Every topic field uses getString or getInt, which throw when a key is absent or
				// a value can't convert to int, so one missing field such as view discards the
				// whole detail, replies included.
				Topic topic = new Topic();
				
				topic.setIn_time(jsonTopic.getString("in_time"));
				topic.setOriginal_url(jsonTopic.getString("original_url"));
				topic.setNickname(jsonTopic.getString("nickname"));
				topic.setReply_count(jsonTopic.getInt("reply_count"));
				topic.setTab(jsonTopic.getString("tab"));
				topic.setGood(jsonTopic.getInt("good"));
				topic.setSectionName(jsonTopic.getString("sectionName"));
				topic.setAvatar(jsonTopic.getString("avatar"));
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
				
				detail.setTopic(topic);

				// Replies also arrive as text and are parsed again; an empty array gives an empty
				// list, not null.
				String strReples = jsonObject.getString("replies");
				JSONArray jsonReplies = new JSONArray(strReples);
				List<Reply> replies = new ArrayList<Reply>();

				for (int i = 0; i < jsonReplies.length(); i++) {
					JSONObject jsonReply = jsonReplies.getJSONObject(i);

					Reply reply = new Reply();
					// Reply fields use optString, so an absent key yields empty text instead of
					// throwing, and one incomplete reply does not stop the others.
					reply.setQuote_content(jsonReply.optString("quote_content"));
					reply.setContent(jsonReply.optString("content"));
					reply.setId(jsonReply.optString("id"));
					reply.setIn_time(jsonReply.optString("in_time"));
					reply.setNickname(jsonReply.optString("nickname"));
					reply.setQuote(jsonReply.optString("quote"));
					reply.setAuthor_id(jsonReply.optString("author_id"));
					reply.setTid(jsonReply.optString("tid"));
					reply.setAvatar(jsonReply.optString("avatar"));

					ArrayList<String> list = new ArrayList<String>();
					// The image list is JSON array text inside a string field; for example the
					// text ["a.png","b.png"] gives a list of two entries.
					String imageurl = jsonReply.optString("imageurl");
					// Empty text (absent key) and the literal text null both skip parsing and
					// leave an empty list, so a reply never gets a null list; other text that is
					// not a valid array throws and ends the whole parse.
					if (imageurl.length() > 0 && !"null".equals(imageurl)) {
						JSONArray imageurlArray = new JSONArray(imageurl);
						for (int j = 0; j < imageurlArray.length(); j++) {
							list.add(imageurlArray.optString(j));
						}
					}
					reply.setImageurl(list);

					ArrayList<String> list1 = new ArrayList<String>();
					String quoteImageurl = jsonReply.optString("quote_imageurl");
					if (quoteImageurl.length() > 0 && !"null".equals(quoteImageurl)) {
						JSONArray quoteImageurlArray = new JSONArray(quoteImageurl);
						for (int j = 0; j < quoteImageurlArray.length(); j++) {
							list1.add(quoteImageurlArray.optString(j));
						}
					}
					reply.setQuote_imageurl(list1);
					reply.setQuote_author_nickname(jsonReply.optString("quote_author_nickname"));
					replies.add(reply);
				}

				// iscollect is required and read after the replies, so if it is missing the parsed
				// topic and replies are all dropped.
				String iscollect = jsonObject.getString("iscollect");
				detail.setIscollect(iscollect);
				detail.setReplies(replies);
				
				// Setting the result last means a result exists only when the whole detail parsed.
				super.setResult(detail);

			} catch (Exception e) {
				LogUtils.i("TopicDetailParse", "测试TopicDetailParse异常", e);
			}
		}
	}
}
