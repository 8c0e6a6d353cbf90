/*
 * Binds events into gallery rows showing the cover, category name, date range with daily hours,
 * address and title. An "opening" label shows only while Utils.inThePeriod reports the event
 * period as current.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.YCEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventGalleryAdapter extends YesicityBaseAdapter<YCEvent> {
	/**
	 * The inflater is fetched once here instead of on every bind.
	 */
	private LayoutInflater layoutInflater;
	public EventGalleryAdapter(Activity activity){
		layoutInflater = LayoutInflater.from(activity);
	}
	@Override
	public View bindView(int position, YCEvent t, View convertView) {
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.event_gallery_item, null);
		}
		ImageView coverImageView = ViewHolder.get(convertView, R.id.event_cover);
		ImageLoader.getInstance().displayImage(t.getCover().getUrl(), coverImageView, YesicityApplication.shopOptions);
		TextView openingTextView = ViewHolder.get(convertView, R.id.opening);
		// Date and time are joined with a single space on both ends, so inThePeriod must parse
		// that combined form.
		if(Utils.inThePeriod(t.getStartDate()+" "+t.getStartTime(), t.getEndDate()+" "+t.getEndTime())){
			// Visibility is set in both branches because a recycled row may still show the label
			// from an earlier event.
			openingTextView.setVisibility(View.VISIBLE);
		}else{
			openingTextView.setVisibility(View.GONE);
		}
		TextView eventCategory = ViewHolder.get(convertView, R.id.event_category);
		eventCategory.setText(t.getEventCategory().getName());
		TextView eventTime = ViewHolder.get(convertView, R.id.event_time);
		// Built as start date, 至, end date, then 每天 and the daily start and end times joined by ~.
		eventTime.setText(t.getStartDate()+"至"+t.getEndDate() + " 每天" + t.getStartTime() +"~" + t.getEndTime());
		TextView eventAddress = ViewHolder.get(convertView, R.id.event_address);
		eventAddress.setText(t.getAddress());
		TextView titleTextView = ViewHolder.get(convertView, R.id.event_title);
		titleTextView.setText(t.getTitle());
		return convertView;
	}

}
