/*
 * Serializable deal tied to a shop by shop_id. Fields keep their snake_case names with no
 * @SerializedName. The cover image is held in a UrlModel, prices are floats and created_at stays a
 * string.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class Deal implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private long shop_id;
	private String title;
	private String body;
	private UrlModel cover;
	private String created_at;
	private int fake_sold_count;
	private float origin_price;
	private float price;

	public long getId() {
		return id;
	}

	public long getShop_id() {
		return shop_id;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public UrlModel getCover() {
		return cover;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getFake_sold_count() {
		return fake_sold_count;
	}

	public float getOrigin_price() {
		return origin_price;
	}

	public float getPrice() {
		return price;
	}
}
