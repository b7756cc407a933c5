/*
 * A name and sort-letter pair with getters only; no constructor or setter here assigns the fields.
 */
package com.ralsazo.consult.ui;

/**
 * 按拼音首字母排序的条目
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
