/*
 * Plain data holder for one one-to-one chat message: sender, recipient, avatar, time, body, body
 * type and send flag, all kept as strings.
 */
package com.ralsazo.chat.model;

/**
 * 单聊消息（t_chat 表的一行）
 */
public class ChatMessage {
	/** 消息体类型：文字 */
	public static final String TEXT = "text";
	/** 消息体类型：图片（消息体为图片地址） */
	public static final String IMAGE = "image";

	private String from;
	private String to;
	private String icon;
	private String time;
	private String message;
	/**
	 * The setter accepts any string and does not limit it to the two constants above.
	 */
	private String bodyType;
	private String isSend;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getIsSend() {
		return isSend;
	}

	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}

	/**
	 * Leaves out icon, so two messages that differ only in avatar print the same.
	 */
	@Override
	public String toString() {
		return "ChatMessage [from=" + from + ", to=" + to + ", time=" + time
				+ ", message=" + message + ", bodyType=" + bodyType
				+ ", isSend=" + isSend + "]";
	}
}
