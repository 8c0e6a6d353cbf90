package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the followers/following_users lists: the users under their list key plus the page envelope.
 */
public class UserPage {

	private List<User> followers;
	@SerializedName("following_users")
	private List<User> followingUsers;
	@SerializedName("current_page")
	private int page;
	@SerializedName("per_page")
	private int pageSize;

	public List<User> getFollowers() {
		return followers;
	}

	public List<User> getFollowingUsers() {
		return followingUsers;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}
}
