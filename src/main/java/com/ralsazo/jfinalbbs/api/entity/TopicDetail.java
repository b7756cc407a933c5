/*
 * Holds everything a topic's detail view needs: the Topic itself, its list of Reply objects, share
 * url, image and text, and the current user's flags as strings. Values are stored as given, with
 * no link between the topic and replies checked.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.util.List;

/**
 * 帖子详情
 */
public class TopicDetail {
	private String shareurl;
	private String admitJoin;
	private String shareimgurl;
	private String sharecontent;
	private String s_id;
	/**
	 * thumbsup, iscollect, admitJoin and ballot are String flags, so callers compare the text
	 * rather than test a boolean.
	 */
	private String thumbsup;
	private String iscollect;
	/**
	 * s_name and s_id are kept here apart from the topic's own module fields.
	 */
	private String s_name;
	private String ballot;
	private Topic topic;
	/**
	 * replies stays null until set; an empty list and no list are different states for readers.
	 */
	private List<Reply> replies;

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getAdmitJoin() {
		return admitJoin;
	}

	public void setAdmitJoin(String admitJoin) {
		this.admitJoin = admitJoin;
	}

	public String getShareimgurl() {
		return shareimgurl;
	}

	public void setShareimgurl(String shareimgurl) {
		this.shareimgurl = shareimgurl;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getThumbsup() {
		return thumbsup;
	}

	public void setThumbsup(String thumbsup) {
		this.thumbsup = thumbsup;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public String getBallot() {
		return ballot;
	}

	public void setBallot(String ballot) {
		this.ballot = ballot;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}
}
