/*
 * Serializable holder for a saved draft: the target module's id and name plus the title and
 * content text. All are Strings that start null.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.io.Serializable;

/**
 * 草稿
 */
public class MyDrafts implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * moduleId is a String, while Module keeps its id as an int, so the caller converts between
	 * them.
	 */
	private String moduleId;
	private String moduleName;
	private String title;
	private String content;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
