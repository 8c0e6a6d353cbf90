/*
 * Flat union of the fields the listed subject kinds carry, each mapped from its JSON key. A given
 * entry fills only the keys its JSON sends, and the rest keep Java defaults: null, 0 or false.
 * Every field has a getter and none has a setter, so the object is only read from. Most groups of
 * fields mirror the keys and types of Topic, YCEvent or YCOrder, so values copy across one-to-one.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Subject of a timeline entry: a shop, event, seat order, topic or user, by event type; Timeline copies it into the matching model.
 */
public class YCSubject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is a long while userId is an int, the same type as User.id.
	 */
	private long id;
	@SerializedName("user_id")
	private int userId;
	/**
	 * The labels stay separate: Topic and YCEvent use title, User uses login and name, so copying
	 * code must read the field its target model uses.
	 */
	private String title;
	private String name;
	private String login;
	/**
	 * body matches Topic.body; comment has no counterpart in Topic, YCEvent or YCOrder.
	 */
	private String body;
	private String comment;
	private String address;
	/**
	 * Same nested UrlModel as YCEvent.cover, so it copies across without conversion.
	 */
	private UrlModel cover;
	/**
	 * A double here while YCMenu.price is a float, so copying it into a float narrows it.
	 */
	private double price;
	/**
	 * review_rate and reviews_count have no counterpart in YCEvent, YCOrder or Topic.
	 */
	@SerializedName("review_rate")
	private float reviewRate;
	@SerializedName("reviews_count")
	private int reviewsCount;
	@SerializedName("comments_count")
	private int commentsCount;
	/**
	 * Timestamps stay raw strings, matching the setCreatedAt and setUpdatedAt setters on Topic,
	 * YCEvent and YCOrder.
	 */
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;
	private String desc;
	/**
	 * The date and time fields use the same JSON keys and String type as YCEvent, so each feeds
	 * the matching YCEvent setter directly.
	 */
	@SerializedName("start_date")
	private String startDate;
	@SerializedName("end_date")
	private String endDate;
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	/**
	 * Category ids are longs, as YCEvent.setEventCategoryId and setSubEventCategoryId expect.
	 */
	@SerializedName("event_category_id")
	private long eventCategoryId;
	@SerializedName("sub_event_category_id")
	private long subEventCategoryId;
	@SerializedName("event_joined_users_count")
	private int eventJoinedUsersCount;
	@SerializedName("event_photos_count")
	private int eventPhotosCount;
	@SerializedName("event_watched_users_count")
	private int eventWatchedUsersCount;
	/**
	 * Float coordinates matching YCEvent.setLat and setLng; absent keys read as 0.
	 */
	private float lat;
	private float lng;
	/**
	 * pay_together, reply_limit and verified are booleans mirrored by YCEvent's setters; absent
	 * keys read as false.
	 */
	@SerializedName("pay_together")
	private boolean payTogether;
	@SerializedName("price_info")
	private float priceInfo;
	@SerializedName("reply_limit")
	private boolean replyLimit;
	private boolean verified;
	/**
	 * The fields from contact through waimaiAddress mirror YCOrder's keys and types, including
	 * iswaimai mapping to waimai.
	 */
	private String contact;
	@SerializedName("iswaimai")
	private boolean waimai;
	private String note;
	@SerializedName("order_date")
	private String orderDate;
	@SerializedName("order_number")
	private String orderNumber;
	@SerializedName("order_period")
	private int orderPeriod;
	@SerializedName("people_count")
	private int peopleCount;
	private String phone;
	@SerializedName("shop_id")
	private long shopId;
	private String status;
	@SerializedName("table_for_number")
	private int tableForNumber;
	@SerializedName("waimai_address")
	private String waimaiAddress;
	/**
	 * group_id, last_reply_user_id, replied_at and replies_count match Topic's keys and types, and
	 * Topic has a setter for each.
	 */
	@SerializedName("group_id")
	private long groupId;
	@SerializedName("last_reply_user_id")
	private int lastReplyUserId;
	@SerializedName("replied_at")
	private String repliedAt;
	@SerializedName("replies_count")
	private int repliesCount;

	public long getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getLogin() {
		return login;
	}

	public String getBody() {
		return body;
	}

	public String getComment() {
		return comment;
	}

	public String getAddress() {
		return address;
	}

	public UrlModel getCover() {
		return cover;
	}

	public double getPrice() {
		return price;
	}

	public float getReviewRate() {
		return reviewRate;
	}

	public int getReviewsCount() {
		return reviewsCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getDesc() {
		return desc;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public long getEventCategoryId() {
		return eventCategoryId;
	}

	public long getSubEventCategoryId() {
		return subEventCategoryId;
	}

	public int getEventJoinedUsersCount() {
		return eventJoinedUsersCount;
	}

	public int getEventPhotosCount() {
		return eventPhotosCount;
	}

	public int getEventWatchedUsersCount() {
		return eventWatchedUsersCount;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	public boolean isPayTogether() {
		return payTogether;
	}

	public float getPriceInfo() {
		return priceInfo;
	}

	public boolean isReplyLimit() {
		return replyLimit;
	}

	public boolean isVerified() {
		return verified;
	}

	public String getContact() {
		return contact;
	}

	public boolean isWaimai() {
		return waimai;
	}

	public String getNote() {
		return note;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public int getOrderPeriod() {
		return orderPeriod;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public String getPhone() {
		return phone;
	}

	public long getShopId() {
		return shopId;
	}

	public String getStatus() {
		return status;
	}

	public int getTableForNumber() {
		return tableForNumber;
	}

	public String getWaimaiAddress() {
		return waimaiAddress;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getLastReplyUserId() {
		return lastReplyUserId;
	}

	public String getRepliedAt() {
		return repliedAt;
	}

	public int getRepliesCount() {
		return repliesCount;
	}
}
