/*
 * Holds one page of topics together with its paging data: first and last page flags, page size and
 * number, and total rows and pages. The setters store values as given, so the fields agree with
 * each other only if whoever fills them keeps them in step.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.util.List;

/**
 * 主题分页列表
 */
public class TopicList {
	/**
	 * The two flags are stored on their own; nothing here works them out from pageNumber or
	 * totalPage.
	 */
	private boolean firstPage;
	private boolean lastPage;
	private int pageSize;
	private int pageNumber;
	private int totalRow;
	private int totalPage;
	/**
	 * The topics on this page; null until setList is called.
	 */
	private List<Topic> list;

	public boolean getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public boolean getLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<Topic> getList() {
		return list;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}
}
