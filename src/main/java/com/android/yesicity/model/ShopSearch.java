/*
 * Serializable shop search result. @SerializedName turns cover_url, review_rate, reviews_count,
 * is_seat_order_opened and has_seat into camel-case fields, and cover and coverUrl are kept as two
 * separate strings. cover and reviewsCount have setters but no getters, while the two seat flags
 * have getters but no setters.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopSearch implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String address;
	private String cover;
	@SerializedName("cover_url")
	private String coverUrl;
	private float price;
	@SerializedName("review_rate")
	private float reviewRate;
	@SerializedName("reviews_count")
	private int reviewsCount;
	/**
	 * The flag isSeatOrderOpened is read through isSeatOrderOpened(), while hasSeat is read
	 * through isHasSeat().
	 */
	@SerializedName("is_seat_order_opened")
	private boolean isSeatOrderOpened;
	@SerializedName("has_seat")
	private boolean hasSeat;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getReviewRate() {
		return reviewRate;
	}

	public void setReviewRate(float reviewRate) {
		this.reviewRate = reviewRate;
	}

	public void setReviewsCount(int reviewsCount) {
		this.reviewsCount = reviewsCount;
	}

	public boolean isSeatOrderOpened() {
		return isSeatOrderOpened;
	}

	public boolean isHasSeat() {
		return hasSeat;
	}
}
