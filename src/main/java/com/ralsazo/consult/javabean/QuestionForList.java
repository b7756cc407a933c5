/*
 * One row of the question list, filled by the constructor. Getters exist for the id, title,
 * username, brand name, series name and answer count. time, url, userid and classification_id are
 * stored but readable only within the package.
 */
package com.ralsazo.consult.javabean;

/**
 * 问题列表的一行
 */
public class QuestionForList {
	int id;
	String title;
	String time;
	String username;
	String carbandname;
	String carseriesname;
	String url;
	String userid;
	int classification_id;
	String answer_count;

	public QuestionForList(int id, String title, String time, String username, String carbandname, String carseriesname, String url, String userid, int classification_id, String answer_count) {
		this.id = id;
		this.title = title;
		this.time = time;
		this.username = username;
		this.carbandname = carbandname;
		this.carseriesname = carseriesname;
		this.url = url;
		this.userid = userid;
		this.classification_id = classification_id;
		this.answer_count = answer_count;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getCarbandname() {
		return carbandname;
	}

	public String getCarseriesname() {
		return carseriesname;
	}

	public String getAnswer_count() {
		return answer_count;
	}
}
