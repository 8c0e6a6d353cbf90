/*
 * Serializable model of a discussion topic, filled from JSON: @SerializedName maps the snake_case
 * keys such as replies_count onto camel-case fields, and the other fields match their keys by
 * name. The counters, ids and timestamps updatedAt, repliedAt, userId, groupId and lastReplyUserId
 * have setters but no getters, so this class never hands those values back.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String body;
	/**
	 * The author arrives as a nested User object, and there is no setter, so only the JSON mapping
	 * fills it.
	 */
	private User user;
	/**
	 * Timestamps stay the raw strings from the JSON; nothing here parses or orders them.
	 */
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("replied_at")
	private String repliedAt;
	@SerializedName("replies_count")
	private int repliesCount;
	@SerializedName("user_id")
	private int userId;
	@SerializedName("group_id")
	private long groupId;
	@SerializedName("last_reply_user_id")
	private int lastReplyUserId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public User getUser() {
		return user;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setRepliedAt(String repliedAt) {
		this.repliedAt = repliedAt;
	}

	public int getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setLastReplyUserId(int lastReplyUserId) {
		this.lastReplyUserId = lastReplyUserId;
	}
}
