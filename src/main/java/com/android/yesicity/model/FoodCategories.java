/*
 * Wraps the JSON "food_categories" list of Category objects.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodCategories {

	@SerializedName("food_categories")
	private List<Category> foodCategories;

	public List<Category> getFoodCategories() {
		return foodCategories;
	}
}
