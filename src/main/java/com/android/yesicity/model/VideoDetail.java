/*
 * Gson fills these public fields, and the JSON key video_url lands in videoUrl.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

public class VideoDetail {
	public String title;
	public String desc;
	public String image;
	@SerializedName("video_url")
	public String videoUrl;
}
