/*
 * A user profile that serves both as a stored row and as a JSON target. Only the fields whose JSON
 * key differs from the field name carry @SerializedName. interestList is held as one string rather
 * than a list, and getInterestListString returns it unchanged. UserSearch builds a partial User
 * through the id constructor and the login and avatar setters, leaving the other fields null or 0.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Stored in table user keyed by id; the same fields also map from JSON.
 */
@Table("user")
public class User extends Mongo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, so two User objects with the same id address the same stored row.
	 */
	@PrimaryKey
	@Column("id") private int id;

	@Column("login") private String login;

	@Column("name") private String name;

	@Column("avatar_url")
	@SerializedName("avatar_url")
	private String avatarUrl;

	@Column("email") private String email;

	@Column("mobile") private String mobile;

	/**
	 * Kept as a plain int; when the JSON has no sex key it stays 0.
	 */
	@Column("sex") private int sex;

	@Column("sign") private String sign;

	@Column("company_name")
	@SerializedName("company_name")
	private String companyName;

	@Column("college_name")
	@SerializedName("college_name")
	private String collegeName;

	@Column("city_name")
	@SerializedName("city_name")
	private String cityName;

	/**
	 * Kept as one raw string and not split into items; getInterestListString hands it back as it
	 * is.
	 */
	@Column("interest_list")
	@SerializedName("interest_list")
	private String interestList;

	@Column("created_at")
	@SerializedName("created_at")
	private String createdAt;

	/**
	 * Empty constructor for instances whose fields are filled afterwards by mapping or setters.
	 */
	public User() {
	}

	/**
	 * Builds a user known only by id; UserSearch.toUser uses it before setting login and avatar.
	 */
	public User(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public int getSex() {
		return sex;
	}

	public String getSign() {
		return sign;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getInterestListString() {
		return interestList;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
