/*
 * Serializable menu entry: id, name, a float price and a cover nested as a UrlModel, read-only
 * once mapped from JSON.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class YCMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private float price;
	private UrlModel cover;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public UrlModel getCover() {
		return cover;
	}
}
