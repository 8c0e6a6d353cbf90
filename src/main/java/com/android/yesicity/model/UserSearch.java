/*
 * A user search hit with id, login and avatar; toUser turns it into a User that holds only those
 * three values.
 */
package com.android.yesicity.model;

public class UserSearch {

	private int id;
	private String login;
	private String avatar;

	public String getLogin() {
		return login;
	}

	public String getAvatar() {
		return avatar;
	}

	public User toUser() {
		User user = new User(id);
		user.setLogin(login);
		user.setAvatarUrl(avatar);
		return user;
	}
}
