/*
 * Groups one user with two topic lists, the collected topics and the user's own topics, so they
 * travel as one value; all three start out null.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.util.List;

/**
 * 用户信息：用户、收藏的帖子和发表的帖子
 */
public class UserInfo {
	private User user;
	private List<Topic> collectTopics;
	private List<Topic> topics;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Topic> getCollectTopics() {
		return collectTopics;
	}

	public void setCollectTopics(List<Topic> collectTopics) {
		this.collectTopics = collectTopics;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
}
