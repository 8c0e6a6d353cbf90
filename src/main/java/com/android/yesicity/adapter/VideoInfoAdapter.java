/*
 * Shows video entries in video_item rows, each with a description line and a thumbnail loaded with
 * the application-wide shopOptions.
 */
package com.android.yesicity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoInfoAdapter extends YesicityBaseAdapter<VideoInfo> {

	private LayoutInflater mInflator;

	/**
	 * Only the inflater is kept; the Context itself is not stored.
	 */
	public VideoInfoAdapter(Context context) {
		mInflator = LayoutInflater.from(context);		
	}

	@Override
	public View bindView(int position, VideoInfo videoInfo, View view) {
		if (view == null) {
			view = mInflator.inflate(R.layout.video_item, null);
		}
		TextView desc = (TextView) view.findViewById(R.id.desc);
		// A null or empty description clears the text, so a reused row shows no earlier video's
		// description.
		if (TextUtils.isEmpty(videoInfo.desc)) {
			desc.setText("");
		} else {
			desc.setText(videoInfo.desc);
		}
		ImageView imageView = ViewHolder.get(view, R.id.thumb);
		ImageLoader.getInstance().displayImage(videoInfo.image, imageView, YesicityApplication.shopOptions);
		return view;
	}
}
