/*
 * Ad with a link url and an image, the image read through getIamge.
 */
package com.android.yesicity.model;

public class Ad {

	private String url;
	private String image;

	public String getUrl() {
		return url;
	}

	public String getIamge() {
		return image;
	}
}
