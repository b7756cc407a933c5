/*
 * Holds one module record with numeric id, ordering, category and status fields plus a name and a
 * tab string. It implements Serializable with a fixed serialVersionUID so instances can go through
 * Java serialization.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.io.Serializable;

/**
 * 版块
 */
public class Module implements Serializable {
	/**
	 * Fixed at 1 so the serialized form matches this class as long as its fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * display_index is only stored; no sorting uses it in this class.
	 */
	private int display_index;
	private int category_id;
	private int show_status;
	private String name;
	private String tab;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDisplay_index() {
		return display_index;
	}

	public void setDisplay_index(int display_index) {
		this.display_index = display_index;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getShow_status() {
		return show_status;
	}

	public void setShow_status(int show_status) {
		this.show_status = show_status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}
}
