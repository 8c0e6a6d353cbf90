/*
 * Plain public-field holder pairing a name string with a long id.
 */
package com.android.yesicity.model;

/**
 * 视频分类
 *
 */
public class VideoCategory {
	public String name;
	public long id;
}
