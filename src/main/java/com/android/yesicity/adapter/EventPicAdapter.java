/*
 * Shows a list of image URLs, one image per row, loaded through the shared image loader with the
 * app's shop display options.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventPicAdapter extends YesicityBaseAdapter<String> {

	public EventPicAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	private Activity mContext;

	@Override
	public View bindView(int position, String t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.event_pic_item, null);
		}
		// The string item itself is the image URL.
		ImageView imageView = ViewHolder.get(convertView, R.id.pic);
		ImageLoader.getInstance().displayImage(t, imageView, YesicityApplication.shopOptions);
		return convertView;
	}

}
