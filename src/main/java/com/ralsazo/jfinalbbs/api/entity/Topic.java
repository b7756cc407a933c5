/*
 * Holds one topic: its text, author, module fields, time strings, counters, status flags and
 * images. Getters and setters store values as given, with no validation. It implements
 * Serializable with a fixed serialVersionUID, so the List field must hold a serializable list for
 * serialization to succeed. Ints read 0 and Strings and the list read null when never set.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 主题（帖子）
 */
public class Topic implements Serializable {
	/**
	 * Fixed at 1 so the serialized form matches this class as long as its fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * in_time, modify_time and display_time are all raw strings; no parsing or ordering between
	 * them happens here.
	 */
	private String in_time;
	private String original_url;
	private String nickname;
	/**
	 * reply_count is only stored; it is not kept in step with any reply list, since this class
	 * holds none.
	 */
	private int reply_count;
	private String tab;
	private int good;
	private String sectionName;
	private String avatar;
	private String id;
	private String content;
	private String title;
	private int reposted;
	/**
	 * s_id is an int here but a String in BoleEntity, CreateTopicReturn and TopicDetail, so
	 * copying between them needs a conversion.
	 */
	private int s_id;
	private String author_id;
	private int view;
	/**
	 * imageurl is a single String, while imageList holds several urls; the two are not
	 * synchronised.
	 */
	private String imageurl;
	private String modify_time;
	private int show_status;
	/**
	 * vote_count is an int while ballot_count is a String, so they are read differently even
	 * though both are counts.
	 */
	private int vote_count;
	private String activit_id;
	/**
	 * serial_number is kept as text, so leading zeros or non-digit characters survive.
	 */
	private String serial_number;
	private String ballot_count;
	/**
	 * top and show_status are int flags with no allowed range checked here.
	 */
	private int top;
	private String display_time;
	/**
	 * Stores the list reference as given; a null list and an empty list both reach readers
	 * unchanged.
	 */
	private List<String> imageList;

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getOriginal_url() {
		return original_url;
	}

	public void setOriginal_url(String original_url) {
		this.original_url = original_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReposted() {
		return reposted;
	}

	public void setReposted(int reposted) {
		this.reposted = reposted;
	}

	public int getS_id() {
		return s_id;
	}

	public void setS_id(int s_id) {
		this.s_id = s_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public int getShow_status() {
		return show_status;
	}

	public void setShow_status(int show_status) {
		this.show_status = show_status;
	}

	public int getVote_count() {
		return vote_count;
	}

	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}

	public String getActivit_id() {
		return activit_id;
	}

	public void setActivit_id(String activit_id) {
		this.activit_id = activit_id;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public String getBallot_count() {
		return ballot_count;
	}

	public void setBallot_count(String ballot_count) {
		this.ballot_count = ballot_count;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public void setDisplay_time(String display_time) {
		this.display_time = display_time;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
}
