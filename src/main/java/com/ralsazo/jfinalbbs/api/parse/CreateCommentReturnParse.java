/*
 * Turns a successful comment-creation reply into a CreateCommetReturn holding the parent Topic and
 * the new Reply. parserData acts only when getErrorCode() is 200. It reads "detail" as text and
 * reparses it as an object. It then hands the "topic" and "reply" parts to topicParse and
 * replyParse. Any missing key or bad number is caught and logged, and no result is set in that
 * case.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.CreateCommetReturn;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.api.entity.Topic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论返回json
 * @ClassName: CreateCommentReturnParse 
 */
public class CreateCommentReturnParse extends JsonObjectParser{

	@Override
	public void parserData() {
		
		if(getErrorCode() == 200) {
			
			CreateCommetReturn createCommetReturn = new CreateCommetReturn();
			
			try {
				
				// Reading with getString and then building a new JSONObject accepts detail, topic
				// and reply whether they arrive as nested objects or as JSON text, because
				// org.json returns a nested object's JSON text from getString.
				String  strDetail = getData().getString("detail");
				JSONObject jsonDetail = new JSONObject(strDetail);
				
				//评论对应的帖子
				JSONObject jsonTopic = new JSONObject(jsonDetail.getString("topic"));
				createCommetReturn.setTopic(topicParse(jsonTopic));
				
				//评论内容
				JSONObject jsonReply = new JSONObject(jsonDetail.getString("reply"));
				createCommetReturn.setReply(replyParse(jsonReply));
				
				// setResult is reached only after both sub-objects parsed, so a half-filled
				// CreateCommetReturn is never published.
				super.setResult(createCommetReturn);
				
			} catch (Exception e) {
				LogUtils.i(CreateCommentReturnParse.class.getSimpleName(), "测试CreateCommentReturnParse异常", e);
			}
		}
	}
	
	//评论
	private Reply replyParse(JSONObject jsonReply) throws JSONException{
		
		Reply reply = new Reply();
		
		// All six reply fields are read as strings; a missing key throws JSONException up to
		// parserData's catch.
		reply.setContent(jsonReply.getString("content"));
		reply.setId(jsonReply.getString("id"));
		reply.setIn_time(jsonReply.getString("in_time"));
		reply.setQuote(jsonReply.getString("quote"));
		reply.setAuthor_id(jsonReply.getString("author_id"));
		reply.setTid(jsonReply.getString("tid"));
		
		return reply;
	}
	
	//评论对应的帖子
	private Topic topicParse(JSONObject jsonTopic) throws JSONException{
		
		Topic topic = new Topic();
		
		topic.setOriginal_url(jsonTopic.getString("original_url"));
		topic.setIn_time(jsonTopic.getString("in_time"));
		// good, reposted, s_id, view, show_status and top are read with getInt, which throws if a
		// value cannot be read as a number, aborting the whole parse.
		topic.setGood(jsonTopic.getInt("good"));
		topic.setId(jsonTopic.getString("id"));
		topic.setContent(jsonTopic.getString("content"));
		topic.setTitle(jsonTopic.getString("title"));
		topic.setReposted(jsonTopic.getInt("reposted"));
		topic.setAuthor_id(jsonTopic.getString("author_id"));
		topic.setS_id(jsonTopic.getInt("s_id"));
		topic.setView(jsonTopic.getInt("view"));
		topic.setImageurl(jsonTopic.getString("imageurl"));
		topic.setModify_time(jsonTopic.getString("modify_time"));
		topic.setShow_status(jsonTopic.getInt("show_status"));
		topic.setTop(jsonTopic.getInt("top"));
		
		return topic;
	}
	
	
}
