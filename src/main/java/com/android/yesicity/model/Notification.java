/*
 * Keeps a notification as a Sprinkles row in the "Notification" table, keyed by id, while Gson
 * fills most fields from snake_case JSON keys. The actor User is neither a column nor given a
 * serialized name. Nothing in this class restores it after a table load, so it stays null unless
 * set by hand.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("Notification")
public class Notification extends Mongo {

	//for table store
    @Column("id") @PrimaryKey
	private long id;

    @Column("notifyable_id")
	@SerializedName("notifyable_id")
	private long notifyableId;

    @Column("notifyable_type")
	@SerializedName("notifyable_type")
	private String notifyableType;

    @Column("notify_type")
	@SerializedName("notify_type")
	private String notifyType;

    /**
     * A column without a serialized name, so Gson matches it on the JSON key "read"; a missing key
     * leaves false.
     */
    @Column("read")
	private boolean read;

    /**
     * Both timestamps are kept as the strings received; nothing here parses or compares them.
     */
    @Column("created_at")
	@SerializedName("created_at")
	private String createdAt;

    @Column("updated_at")
	@SerializedName("updated_at")
	private String updatedAt;

	private User actor;

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNotifyableId() {
		return notifyableId;
	}

	public void setNotifyableId(long notifyableId) {
		this.notifyableId = notifyableId;
	}

	public String getNotifyableType() {
		return notifyableType;
	}

	public void setNotifyableType(String notifyableType) {
		this.notifyableType = notifyableType;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public User getActor() {
		return actor;
	}

	public void setActor(User actor) {
		this.actor = actor;
	}

}
