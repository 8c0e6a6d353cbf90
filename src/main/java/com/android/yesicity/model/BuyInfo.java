/*
 * Holds one purchase choice as Serializable fields: item and SKU ids, quantity, a type, a fee, a
 * name, and the per-unit price kept as text.
 */
package com.android.yesicity.model;

import java.io.Serializable;

/**
 * Built on the client by ItemDetailFragment and carried in a Bundle to MyCartActivity.
 */
public class BuyInfo implements Serializable {
	/**
	 * A fixed version id lets a serialized BuyInfo read back from a Bundle into this class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private long itemId;
	private long skuId;
	private int count;
	private String type;
	private float fee;
	private String per_price;

	public void setName(String name) {
		this.name = name;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public String getPer_price() {
		return per_price;
	}

	public void setPer_price(String per_price) {
		this.per_price = per_price;
	}
}
