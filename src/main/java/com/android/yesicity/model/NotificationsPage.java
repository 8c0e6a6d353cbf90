/*
 * One page of notifications, with current_page and total_pages mapped to page and totalPage for
 * paging.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsPage {

	private List<Notification> notifications;
	@SerializedName("current_page")
	private int page;
	@SerializedName("total_pages")
	private int totalPage;

	public List<Notification> getNotifications() {
		return notifications;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
