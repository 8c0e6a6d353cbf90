/*
 * Serializable SKU with up to three option values, mapped from option1_value to option3_value by
 * @SerializedName. Its price stays a string, unlike the float prices in Deal.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sku implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	@SerializedName("option1_value")
	private String option1Value;
	@SerializedName("option2_value")
	private String option2Value;
	@SerializedName("option3_value")
	private String option3Value;
	private String price;

	public long getId() {
		return id;
	}

	public String getOption1Value() {
		return option1Value;
	}

	public String getOption2Value() {
		return option2Value;
	}

	public String getOption3Value() {
		return option3Value;
	}

	public String getPrice() {
		return price;
	}
}
