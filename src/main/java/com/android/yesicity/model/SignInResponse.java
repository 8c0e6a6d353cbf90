/*
 * Sign-in answer holding the access token, numeric user id, login and mobile, with field names
 * equal to the keys.
 */
package com.android.yesicity.model;

public class SignInResponse {

	private String access_token;
	private int id;
	private String login;
	private String mobile;

	public String getAccess_token() {
		return access_token;
	}

	public int getId() {
		return id;
	}

	public String getLogin() {
		return login;
	}

	public String getMobile() {
		return mobile;
	}
}
