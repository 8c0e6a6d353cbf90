/*
 * Gson target for a response carrying groups, events, shops and items lists; a list stays null
 * when its key is absent.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpecialArt {
	@SerializedName("groups")
	public ArrayList<Group> groups;
	@SerializedName("events")
	public ArrayList<SearchEvent> events;
	@SerializedName("shops")
	public ArrayList<Shop> shops;
	@SerializedName("items")
	public ArrayList<YCItemSearch> items;
}
