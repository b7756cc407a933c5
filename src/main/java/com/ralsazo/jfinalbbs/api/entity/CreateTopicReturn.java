/*
 * Holds the fields returned for a newly created topic, with getters and setters that do no checks.
 * Text and ids are Strings that stay null when absent. Counters and flags are ints that read 0
 * when absent.
 */
package com.ralsazo.jfinalbbs.api.entity;

/**
 * 发表主题的返回
 */
public class CreateTopicReturn {
	private String content;
	private String id;
	private String title;
	private String original_url;
	/**
	 * in_time is kept as raw text; it is never parsed into a date here.
	 */
	private String in_time;
	private String author_id;
	/**
	 * s_id is a String here, while Topic keeps its s_id as an int, so copying between them needs a
	 * conversion.
	 */
	private String s_id;
	/**
	 * This and the following int fields default to 0, so an unset value cannot be told apart from
	 * a real zero.
	 */
	private int reposted;
	private int good;
	private int view;
	private int show_status;
	private int top;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOriginal_url() {
		return original_url;
	}

	public void setOriginal_url(String original_url) {
		this.original_url = original_url;
	}

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public int getReposted() {
		return reposted;
	}

	public void setReposted(int reposted) {
		this.reposted = reposted;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public int getShow_status() {
		return show_status;
	}

	public void setShow_status(int show_status) {
		this.show_status = show_status;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
