/*
 * Pairs a Topic and a Reply in one object; either stays null if never set.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 发表回复的返回
 */
public class CreateCommetReturn {
	private Topic topic;
	private Reply reply;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public Reply getReply() {
		return reply;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}
}
