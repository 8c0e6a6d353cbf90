/*
 * Shows each VideoCategory as a category_item row, putting its public name field straight into
 * category_title; the layout is inflated through the stored Activity only when no view is passed
 * in.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.VideoCategory;

public class VideoCategoryAdapter extends YesicityBaseAdapter<VideoCategory> {

	private Activity activity;

	public VideoCategoryAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View bindView(int position, VideoCategory item, View view) {
		if( null == view ) {
			view = LayoutInflater.from(activity).inflate(R.layout.category_item, null);
		}	
		TextView titleTextView = ViewHolder.get(view, R.id.category_title);
		titleTextView.setText(item.name);		
		return view;
	}
}
