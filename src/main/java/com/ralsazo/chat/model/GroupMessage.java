/*
 * Mutable data holder for one group chat message: group JID, sender, sender nickname and avatar,
 * time and body, all strings with plain getters and setters.
 */
package com.ralsazo.chat.model;

/**
 * 群聊消息（t_groupChat 表的一行）
 */
public class GroupMessage {
	/**
	 * JID of the group the message belongs to, kept separate from from, which names the sender.
	 */
	private String groupJID;
	private String from;
	private String nickName;
	private String icon;
	private String time;
	private String message;

	public String getGroupJID() {
		return groupJID;
	}

	public void setGroupJID(String groupJID) {
		this.groupJID = groupJID;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	/**
	 * Leaves out icon from the printed form.
	 */
	@Override
	public String toString() {
		return "GroupMessage [groupJID=" + groupJID + ", from=" + from
				+ ", nickName=" + nickName + ", time=" + time + ", message="
				+ message + "]";
	}
}
