/*
 * Single callback that takes an int code through confirmImagePicker.
 */
package com.android.yesicity.interfaces;

public interface IPhotoUploader {
	public void confirmImagePicker(int code);
}
