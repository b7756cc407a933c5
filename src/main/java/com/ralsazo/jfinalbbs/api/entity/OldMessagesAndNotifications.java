/*
 * Groups two lists of MyNotification, one for unread and one for read entries, with paging fields
 * for the read entries. Every value is stored as given, with no cross-checks between the lists and
 * the paging numbers.
 */
package com.ralsazo.jfinalbbs.api.entity;

import java.util.List;

/**
 * 未读通知和分页的已读消息
 */
public class OldMessagesAndNotifications {
	/**
	 * Either list stays null until set, so readers must check for null before iterating.
	 */
	private List<MyNotification> unReadnotifications;
	private List<MyNotification> readnotifications;
	/**
	 * The first-page and last-page flags are stored separately; nothing derives them from the page
	 * number.
	 */
	private boolean oldMesLastPage;
	private boolean oldMesFirstPage;
	/**
	 * Page size, number, total rows and total pages are not related here: 45 rows at size 20 gives
	 * 3 pages only if the producer sets 3.
	 */
	private int oldMesPageSize;
	private int oldMesPageNumber;
	private int oldMesTotalRow;
	private int oldMesTotalPage;

	public List<MyNotification> getUnReadnotifications() {
		return unReadnotifications;
	}

	public void setUnReadnotifications(List<MyNotification> unReadnotifications) {
		this.unReadnotifications = unReadnotifications;
	}

	public List<MyNotification> getReadnotifications() {
		return readnotifications;
	}

	public void setReadnotifications(List<MyNotification> readnotifications) {
		this.readnotifications = readnotifications;
	}

	public boolean getOldMesLastPage() {
		return oldMesLastPage;
	}

	public void setOldMesLastPage(boolean oldMesLastPage) {
		this.oldMesLastPage = oldMesLastPage;
	}

	public boolean getOldMesFirstPage() {
		return oldMesFirstPage;
	}

	public void setOldMesFirstPage(boolean oldMesFirstPage) {
		this.oldMesFirstPage = oldMesFirstPage;
	}

	public int getOldMesPageSize() {
		return oldMesPageSize;
	}

	public void setOldMesPageSize(int oldMesPageSize) {
		this.oldMesPageSize = oldMesPageSize;
	}

	public int getOldMesPageNumber() {
		return oldMesPageNumber;
	}

	public void setOldMesPageNumber(int oldMesPageNumber) {
		this.oldMesPageNumber = oldMesPageNumber;
	}

	public int getOldMesTotalRow() {
		return oldMesTotalRow;
	}

	public void setOldMesTotalRow(int oldMesTotalRow) {
		this.oldMesTotalRow = oldMesTotalRow;
	}

	public int getOldMesTotalPage() {
		return oldMesTotalPage;
	}

	public void setOldMesTotalPage(int oldMesTotalPage) {
		this.oldMesTotalPage = oldMesTotalPage;
	}
}
