/*
 * Serializable shop order, mapped from JSON with @SerializedName for the snake_case keys. Contact,
 * phone, party size, date, period, the waimai flag, its address and the note have getters and
 * setters. orderNumber, status, shopId, tableForNumber, userId and updatedAt have setters only.
 * The nested shop can only be read and comes from the JSON alone.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YCOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String contact;
	private String phone;
	@SerializedName("people_count")
	private int peopleCount;
	/**
	 * order_date is a raw string and order_period an int; neither is parsed or range-checked here.
	 */
	@SerializedName("order_date")
	private String orderDate;
	@SerializedName("order_period")
	private int orderPeriod;
	/**
	 * The JSON key iswaimai maps to this boolean; nothing here requires waimaiAddress to be set
	 * when it is true.
	 */
	@SerializedName("iswaimai")
	private boolean waimai;
	@SerializedName("waimai_address")
	private String waimaiAddress;
	private String note;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("order_number")
	private String orderNumber;
	@SerializedName("shop_id")
	private long shopId;
	/**
	 * Status is free text rather than an enum, so any value the JSON sends is kept unchanged.
	 */
	private String status;
	@SerializedName("table_for_number")
	private int tableForNumber;
	@SerializedName("user_id")
	private int userId;
	/**
	 * Nested shop object separate from shopId; getShop returns null when the JSON has no shop key.
	 */
	private ShopTemp shop;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public int getOrderPeriod() {
		return orderPeriod;
	}

	public void setOrderPeriod(int orderPeriod) {
		this.orderPeriod = orderPeriod;
	}

	public boolean isWaimai() {
		return waimai;
	}

	public void setWaimai(boolean waimai) {
		this.waimai = waimai;
	}

	public String getWaimaiAddress() {
		return waimaiAddress;
	}

	public void setWaimaiAddress(String waimaiAddress) {
		this.waimaiAddress = waimaiAddress;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTableForNumber(int tableForNumber) {
		this.tableForNumber = tableForNumber;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public ShopTemp getShop() {
		return shop;
	}
}
