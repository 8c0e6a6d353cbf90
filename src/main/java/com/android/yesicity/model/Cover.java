/*
 * Gson wrapper for a JSON object whose "cover" key holds a UrlModel.
 */
package com.android.yesicity.model;

public class Cover {

	private UrlModel cover;

	public UrlModel getCover() {
		return cover;
	}

	public void setCover(UrlModel cover) {
		this.cover = cover;
	}

}
