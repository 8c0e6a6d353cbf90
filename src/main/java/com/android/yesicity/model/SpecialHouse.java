/*
 * Same shape as SpecialArt, with deals in place of events; a list whose key is absent stays null.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpecialHouse {
	@SerializedName("groups")
	public ArrayList<Group> groups;
	@SerializedName("deals")
	public ArrayList<Deal> deals;
	@SerializedName("shops")
	public ArrayList<Shop> shops;
	@SerializedName("items")
	public ArrayList<YCItemSearch> items;
}
