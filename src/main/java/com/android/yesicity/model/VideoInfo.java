/*
 * Public-field holder with id, title, desc and image, and no JSON renaming.
 */
package com.android.yesicity.model;

/**
 * 视频简介
 *
 */
public class VideoInfo {
    public long id;
    public String title;
    public String desc;
    public String image;
}
