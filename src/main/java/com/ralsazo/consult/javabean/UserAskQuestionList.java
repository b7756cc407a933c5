/*
 * Holds one question row for the question lists: id, classification, text, car brand and car
 * series. equals and hashCode both go by id alone, so rows with the same id match in list
 * equality, contains and hash-based collections.
 */
package com.ralsazo.consult.javabean;

/**
 * 用于显示问题列表 以及 未解决的提问
 * */
public class UserAskQuestionList {

	int id;
	int classification_id;
	String text;
	String car_brand;
	String car_series;
	
	/**
	 * Equality depends on id alone and ignores the other fields. A null or non-UserAskQuestionList
	 * argument is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserAskQuestionList)) {
			return false;
		}
		return id == ((UserAskQuestionList) o).getId();
	}
	/**
	 * Returns the id, so equal ids always give equal hashes, as equals needs. Changing the id with
	 * setId while a row sits in a hash set or map stops lookups from finding it.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	public UserAskQuestionList(int id, int classification_id, String text,
			String car_brand, String car_series) {
		super();
		this.id = id;
		this.classification_id = classification_id;
		this.text = text;
		this.car_brand = car_brand;
		this.car_series = car_series;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClassification_id() {
		return classification_id;
	}
	public void setClassification_id(int classification_id) {
		this.classification_id = classification_id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public String getCar_series() {
		return car_series;
	}
	public void setCar_series(String car_series) {
		this.car_series = car_series;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	@Override
	public String toString() {
		// Car brand and series are left out of this text.
		return "UserAskQuestionList [id=" + id + ", classification_id="
				+ classification_id + ", text=" + text + "]";
	}
	
	
}
