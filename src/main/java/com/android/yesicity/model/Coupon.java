/*
 * Read-only coupon record that Gson fills from JSON, mapping snake_case keys such as full_name,
 * cover_url, origin_price and shop_id onto fields.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Serializable {

	private String id;
	private String body;
	@SerializedName("full_name")
	private String fullName;
	@SerializedName("cover_url")
	private String coverUrl;
	private String from;
	private String to;
	/**
	 * discount, originPrice and price are kept as received; nothing here derives one from the
	 * others, and a missing key leaves 0.
	 */
	private float discount;
	@SerializedName("origin_price")
	private float originPrice;
	private float price;
	private int count;
	@SerializedName("shop_id")
	private String shopId;

	public Coupon() {
		super();
	}

	public String getID() {
		return id;
	}

	public String getBody(){
		return body;
	}

	public String getCoverUrl(){
		return coverUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public float getDiscount() {
		return discount;
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public float getPrice(){
		return price;
	}

	public int getCount(){
		return count;
	}
}
