/*
 * Holds one notification entry with its read state, time, content, the quoted text, sender details
 * and related ids. Setters store values as given. Every field but read is a String that stays null
 * when absent.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 消息通知
 */
public class MyNotification {
	/**
	 * read is an int rather than a boolean, defaulting to 0 when never set; no other values are
	 * checked.
	 */
	private int read;
	private String in_time;
	private String content;
	/**
	 * quote_content holds quoted text separately from content, so a view can show both.
	 */
	private String quote_content;
	private String avatar;
	/**
	 * from_author_id and author_id are separate fields, so the sender and the other author can
	 * each be kept.
	 */
	private String from_author_id;
	private String nickname;
	private String id;
	private String message;
	private String author_id;
	private String rid;
	private String title;
	private String tid;

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQuote_content() {
		return quote_content;
	}

	public void setQuote_content(String quote_content) {
		this.quote_content = quote_content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFrom_author_id() {
		return from_author_id;
	}

	public void setFrom_author_id(String from_author_id) {
		this.from_author_id = from_author_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
