/*
 * Serializable summary of an event that Gson fills from a search result's JSON, mapping snake_case
 * keys onto camelCase fields. Every field has a plain getter and setter, and no method computes
 * anything.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchEvent implements Serializable{
	
	/**
	 * Fixed serialization version, so instances written before a compatible field change can still
	 * be read back.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	
	private String address;
	
	/**
	 * Arrives as a plain string here, unlike the map or UrlModel forms in Group and Shop.
	 */
	private String cover;
	
	/**
	 * time and time_s are separate keys held side by side; neither is derived from the other.
	 */
	private String time;
	
	private String title;

	@SerializedName("event_joined_users_count")
	private int eventJoinedUsersCount;
	
	@SerializedName("event_watched_users_count")
	private int eventWatchedUsersCount;
	
	/**
	 * Start and end dates stay raw strings from JSON, with no parsing or range check here.
	 */
	@SerializedName("start_date")
	private String startDate;
	
	@SerializedName("end_date")
	private String endDate;
	
	@SerializedName("time_s")
	private String timeS;
	
	/**
	 * Category and sub-category ids are longs paired with their names; Gson sets only the keys
	 * present, so a missing id stays 0 and a missing name stays null.
	 */
	@SerializedName("event_category_id")
	private long eventCategoryId;
	
	@SerializedName("event_category_name")
	private String eventCategoryName;
	
	@SerializedName("sub_event_category_id")
	private long subEventCategoryId;
	
	@SerializedName("sub_event_category_name")
	private String subEventCategoryName;
	
	/**
	 * Read as a float: a number such as 12.5 loads as is, while a non-numeric value makes Gson's
	 * parse fail.
	 */
	@SerializedName("price_info")
	private float priceInfo;
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public long getEventCategoryId() {
		return eventCategoryId;
	}
	
	public String getEventCategoryName() {
		return eventCategoryName;
	}
	
	public void setEventCategoryId(long eventCategoryId) {
		this.eventCategoryId = eventCategoryId;
	}
	
	public void setEventCategoryName(String eventCategoryName) {
		this.eventCategoryName = eventCategoryName;
	}

	public int getEventJoinedUsersCount() {
		return eventJoinedUsersCount;
	}

	public void setEventJoinedUsersCount(int eventJoinedUsersCount) {
		this.eventJoinedUsersCount = eventJoinedUsersCount;
	}

	public int getEventWatchedUsersCount() {
		return eventWatchedUsersCount;
	}

	public void setEventWatchedUsersCount(int eventWatchedUsersCount) {
		this.eventWatchedUsersCount = eventWatchedUsersCount;
	}
	
	public float getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(float priceInfo) {
		this.priceInfo = priceInfo;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public long getSubEventCategoryId() {
		return subEventCategoryId;
	}

	public void setSubEventCategoryId(long subEventCategoryId) {
		this.subEventCategoryId = subEventCategoryId;
	}

	public String getSubEventCategoryName() {
		return subEventCategoryName;
	}

	public void setSubEventCategoryName(String subEventCategoryName) {
		this.subEventCategoryName = subEventCategoryName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimeS() {
		return timeS;
	}

	public void setTimeS(String timeS) {
		this.timeS = timeS;
	}

}
