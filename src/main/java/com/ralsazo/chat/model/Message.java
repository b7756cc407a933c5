/*
 * Data holder for one recent-contact row: the peer's JID, nickname and avatar, the last message
 * and its time, the chat type and the unread count.
 */
package com.ralsazo.chat.model;

/**
 * 最近联系人（t_chatID 表的一行）及其未读条数
 */
public class Message {
	private String fromJid;
	private String fromNick;
	private String fromIcon;
	private String time;
	private String message;
	// 1 单聊，2 群聊
	private int type;
	/**
	 * MessageAdapter shows the unread badge only when this count is above zero.
	 */
	private int notRead;

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(String fromIcon) {
		this.fromIcon = fromIcon;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNotRead() {
		return notRead;
	}

	public void setNotRead(int notRead) {
		this.notRead = notRead;
	}

	/**
	 * Leaves out fromIcon.
	 */
	@Override
	public String toString() {
		return "Message [fromJid=" + fromJid + ", fromNick=" + fromNick
				+ ", time=" + time + ", message=" + message + ", type=" + type
				+ ", notRead=" + notRead + "]";
	}
}
