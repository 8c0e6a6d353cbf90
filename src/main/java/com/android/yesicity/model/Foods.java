/*
 * Gson wrapper for a JSON object whose "foods" key holds a YCMenu list.
 */
package com.android.yesicity.model;

import java.util.List;

public class Foods {

	private List<YCMenu> foods;

	public List<YCMenu> getFoods() {
		return foods;
	}

	public void setFoods(List<YCMenu> foods) {
		this.foods = foods;
	}

}
