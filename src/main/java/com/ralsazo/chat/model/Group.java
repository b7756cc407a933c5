/*
 * Pairs a group's JID with its nickname. There are no setters, so both keep their constructor
 * values.
 */
package com.ralsazo.chat.model;

/**
 * 群组：JID 与群昵称
 */
public class Group {
	private String jid;
	private String nick;

	public Group(String jid, String nick) {
		this.jid = jid;
		this.nick = nick;
	}

	public String getJid() {
		return jid;
	}

	public String getNick() {
		return nick;
	}

	@Override
	public String toString() {
		return "Group [jid=" + jid + ", nick=" + nick + "]";
	}
}
