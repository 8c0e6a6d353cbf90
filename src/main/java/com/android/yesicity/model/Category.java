/*
 * Category model; @SerializedName maps parent_id and items_count to camel-case fields, and
 * Serializable lets it travel in a Bundle.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	@SerializedName("parent_id")
	private long parentId;
	@SerializedName("items_count")
	private int itemsCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public int getItemsCount() {
		return itemsCount;
	}
}
