/*
 * Serializable photo record with an id and two address strings: url under its own key and imageUrl
 * from image_url, all read-only.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YCPhoto implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String url;
	@SerializedName("image_url")
	private String imageUrl;

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
