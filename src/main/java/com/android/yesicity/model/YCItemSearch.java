/*
 * Serializable item search hit with id, name, price and image, all read-only; price and image are
 * plain strings, not numbers or UrlModel objects.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class YCItemSearch implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String price;
	private String image;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
