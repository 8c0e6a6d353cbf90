/*
 * Shows image URLs as square, full-width Gallery items built in code rather than inflated from a
 * layout.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryAdapter extends YesicityBaseAdapter<String> {
	private Activity activity;
	private Gallery.LayoutParams params;

	public GalleryAdapter(Activity activity) {
		super();
		this.activity = activity;
		int width = Utils.getDisplayWidth(activity);
		// Width and height both equal the display width, so a 720 px wide screen gives 720 by 720
		// items.
		params = new Gallery.LayoutParams(width, width);
	}

	@Override
	public View bindView(int position, String t, View convertView) {
		ImageView image;
		if (convertView == null) {
			image = new ImageView(activity);
			// FIT_CENTER scales the whole image to fit inside the square while keeping its aspect
			// ratio.
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(params);
		} else {
			// The reused view can be cast straight to ImageView because this adapter only ever
			// returns ImageViews.
			image = (ImageView) convertView;
		}

		ImageLoader.getInstance().displayImage(t, image, YesicityApplication.shopOptions);
		return image;
	}

}
