/*
 * Serializable postal address. id has only a getter, while name, mobile, address and postcode can
 * also be set on the client, all as strings.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class MailingAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String mobile;
	private String address;
	private String postcode;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
}
