/*
 * Holds one reply: its content, time, author details, the topic id, an optional quote of another
 * post and image url lists for the reply and the quote. Setters store values and list references
 * as given, so a caller changing a list it passed in also changes this object.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.util.List;

/**
 * 回复
 */
public class Reply {
	private String quote_content;
	private String content;
	private String id;
	private String in_time;
	private String nickname;
	/**
	 * quote, quote_content, quote_author_nickname and quote_imageurl together describe the quoted
	 * post and stay null when the reply quotes nothing.
	 */
	private String quote;
	private String author_id;
	/**
	 * tid is a String id that links the reply to its topic.
	 */
	private String tid;
	private String avatar;
	/**
	 * Image urls for the reply itself; the list stays null when never set, distinct from an empty
	 * list.
	 */
	private List<String> imageurl;
	/**
	 * Kept apart from imageurl so the quoted post's images are not mixed with the reply's own.
	 */
	private List<String> quote_imageurl;
	private String quote_author_nickname;

	public String getQuote_content() {
		return quote_content;
	}

	public void setQuote_content(String quote_content) {
		this.quote_content = quote_content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<String> getImageurl() {
		return imageurl;
	}

	public void setImageurl(List<String> imageurl) {
		this.imageurl = imageurl;
	}

	public List<String> getQuote_imageurl() {
		return quote_imageurl;
	}

	public void setQuote_imageurl(List<String> quote_imageurl) {
		this.quote_imageurl = quote_imageurl;
	}

	public String getQuote_author_nickname() {
		return quote_author_nickname;
	}

	public void setQuote_author_nickname(String quote_author_nickname) {
		this.quote_author_nickname = quote_author_nickname;
	}
}
