/*
 * A name and phone number pair; the fields are public and also exposed through getters, and the
 * empty constructor leaves both null.
 */
package com.android.yesicity.model;

/**
 * A phone-book entry read by ContactFragment.
 */
public class Contact {
	public String name;
	public String phone_number;

	public Contact() {
	}

	public Contact(String name, String phone_number) {
		this.name = name;
		this.phone_number = phone_number;
	}

	public String getName() {
		return name;
	}

	public String getPhone_number() {
		return phone_number;
	}
}
