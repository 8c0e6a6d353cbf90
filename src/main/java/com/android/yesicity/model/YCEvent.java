/*
 * Serializable event model mapped from JSON, with @SerializedName for the snake_case keys. The
 * same class serves both as a plain event and as the wrapper response: in the wrapper, the
 * descriptive fields are read through getEvent(), while joinedUsers and watchedUsers sit on the
 * outer object. Many fields, such as the counters, coordinates, flags and ids, have setters but no
 * getters. They can be written for a request but are never read back from this class.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An event; GET /events/{id} wraps it as {"event":…, "joined_users":[…], "watched_users":[…]}.
 */
public class YCEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * The cover arrives as an object whose url field holds the address, hence UrlModel rather than
	 * a String.
	 */
	private UrlModel cover;
	private String title;
	private String address;
	private String desc;
	/**
	 * time_s is a string separate from the four date and time fields below; it has a getter but no
	 * setter.
	 */
	@SerializedName("time_s")
	private String timeS;
	/**
	 * Start and end are four separate raw strings; nothing here combines or compares them, so a
	 * start after the end passes through unchanged.
	 */
	@SerializedName("start_date")
	private String startDate;
	@SerializedName("end_date")
	private String endDate;
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;
	/**
	 * The category comes both as this nested object and as the numeric event_category_id below;
	 * nothing here keeps the two in agreement.
	 */
	@SerializedName("event_category")
	private EventCategory eventCategory;
	/**
	 * Read as a float; if the JSON has no price_info key the field keeps 0.
	 */
	@SerializedName("price_info")
	private float priceInfo;
	@SerializedName("comments_count")
	private int commentsCount;
	@SerializedName("event_category_id")
	private long eventCategoryId;
	@SerializedName("sub_event_category_id")
	private long subEventCategoryId;
	/**
	 * The three counts are separate values from the JSON and are not computed from joinedUsers or
	 * watchedUsers, so they can differ from those lists' sizes.
	 */
	@SerializedName("event_joined_users_count")
	private int eventJoinedUsersCount;
	@SerializedName("event_photos_count")
	private int eventPhotosCount;
	@SerializedName("event_watched_users_count")
	private int eventWatchedUsersCount;
	/**
	 * Coordinates are floats written only through setLat and setLng here; absent keys leave them
	 * at 0.
	 */
	private float lat;
	private float lng;
	@SerializedName("pay_together")
	private boolean payTogether;
	@SerializedName("reply_limit")
	private boolean replyLimit;
	@SerializedName("user_id")
	private int userId;
	private boolean verified;
	/**
	 * Same type as the enclosing class: in the wrapper response the event's details live in this
	 * nested object, not in the outer object's own fields.
	 */
	private YCEvent event;
	/**
	 * joinedUsers can be replaced through its setter, while watchedUsers can only be read.
	 */
	@SerializedName("joined_users")
	private List<User> joinedUsers;
	@SerializedName("watched_users")
	private List<User> watchedUsers;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UrlModel getCover() {
		return cover;
	}

	public void setCover(UrlModel cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTimeS() {
		return timeS;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public EventCategory getEventCategory() {
		return eventCategory;
	}

	public float getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(float priceInfo) {
		this.priceInfo = priceInfo;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setEventCategoryId(long eventCategoryId) {
		this.eventCategoryId = eventCategoryId;
	}

	public void setSubEventCategoryId(long subEventCategoryId) {
		this.subEventCategoryId = subEventCategoryId;
	}

	public void setEventJoinedUsersCount(int eventJoinedUsersCount) {
		this.eventJoinedUsersCount = eventJoinedUsersCount;
	}

	public void setEventPhotosCount(int eventPhotosCount) {
		this.eventPhotosCount = eventPhotosCount;
	}

	public void setEventWatchedUsersCount(int eventWatchedUsersCount) {
		this.eventWatchedUsersCount = eventWatchedUsersCount;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public void setPayTogether(boolean payTogether) {
		this.payTogether = payTogether;
	}

	public void setReplyLimit(boolean replyLimit) {
		this.replyLimit = replyLimit;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Null unless the JSON carried an event key, so check for null before reading details through
	 * it.
	 */
	public YCEvent getEvent() {
		return event;
	}

	public List<User> getJoinedUsers() {
		return joinedUsers;
	}

	public void setJoinedUsers(List<User> joinedUsers) {
		this.joinedUsers = joinedUsers;
	}

	public List<User> getWatchedUsers() {
		return watchedUsers;
	}
}
