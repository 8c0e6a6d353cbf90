/*
 * Comment model holding its author, the body text and the created_at string as sent.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

public class Comment {

	private User user;
	private String body;
	@SerializedName("created_at")
	private String createdAt;

	public User getUser() {
		return user;
	}

	public String getBody() {
		return body;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
