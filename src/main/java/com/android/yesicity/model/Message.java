/*
 * Serializable private message with subject, body, state, sender and a receiver list mapped from
 * receiver_users.
 */
package com.android.yesicity.model;

import com.android.yesicity.enums.MessageSourceType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A private message; natural order is by createdAt, oldest first. The type is set on the client
 * by MessageController.
 */
public class Message implements Comparable<Message>, Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String subject;
	private String body;
	private String state;
	@SerializedName("created_at")
	private String createdAt;
	private User sender;
	@SerializedName("receiver_users")
	private List<User> receiverUsers;
	/**
	 * transient keeps type out of Java serialization, so a Message passed through a Bundle comes
	 * back with a null type; Gson also skips transient fields by default.
	 */
	private transient MessageSourceType type;

	public long getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getState() {
		return state;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public User getSender() {
		return sender;
	}

	public List<User> getReceiverUsers() {
		return receiverUsers;
	}

	public MessageSourceType getType() {
		return type;
	}

	public void setType(MessageSourceType type) {
		this.type = type;
	}

	@Override
	public int compareTo(Message another) {
		// Compares the created_at strings character by character, so chronological order holds
		// only while every value shares one fixed-width format.
		return createdAt.compareTo(another.createdAt);
	}
}
