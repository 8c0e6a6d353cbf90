/*
 * Wraps one url string; YCEvent, YCMenu and YCSubject hold their cover as this object.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class UrlModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
