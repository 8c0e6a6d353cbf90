/*
 * Gson wrapper that pairs a ShopTemp read from the "shop" key with the is_life flag from the same
 * JSON object.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

public class ShopDetail {

	@SerializedName("is_life")
	private boolean isLife;
	private ShopTemp shop;

	public boolean isLife() {
		return isLife;
	}

	public void setLife(boolean isLife) {
		this.isLife = isLife;
	}

	public ShopTemp getShop() {
		return shop;
	}

	public void setShop(ShopTemp shop) {
		this.shop = shop;
	}

}
