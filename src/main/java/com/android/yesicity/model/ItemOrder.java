/*
 * Read-only Serializable item order. @SerializedName maps snake_case keys to camel-case fields,
 * except trade_no, which keeps its key as the field name. totalFee and expressFee are floats, the
 * cover is a plain string, and status and statusSent are strings as sent.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	@SerializedName("item_id")
	private long itemId;
	private String trade_no;
	private String title;
	private String cover;
	@SerializedName("sku_info")
	private String skuInfo;
	private String status;
	@SerializedName("status_sent")
	private String statusSent;
	private int count;
	@SerializedName("total_fee")
	private float totalFee;
	@SerializedName("express_name")
	private String expressName;
	@SerializedName("express_fee")
	private float expressFee;

	public long getId() {
		return id;
	}

	public long getItemId() {
		return itemId;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getSkuInfo() {
		return skuInfo;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusSent() {
		return statusSent;
	}

	public int getCount() {
		return count;
	}

	public float getTotalFee() {
		return totalFee;
	}

	public String getExpressName() {
		return expressName;
	}

	public float getExpressFee() {
		return expressFee;
	}
}
