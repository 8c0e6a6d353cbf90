/*
 * Fills one event search result row with the cover image, title, a date line, address, category,
 * days left until the end date, and counts of interested and joining users. The date line uses the
 * event's time text when present and otherwise joins the start and end dates. Each count is
 * rendered through Html.fromHtml with the number in green and its label in black.
 */
package com.android.yesicity.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.SearchEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchEventAdapter extends YesicityBaseAdapter<SearchEvent> {

	private LayoutInflater layoutInflater;

	public SearchEventAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View bindView(int position, SearchEvent t, View convertView) {
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.search_event_item, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.cover);
		ImageLoader.getInstance().displayImage(t.getCover(), imageView, YesicityApplication.shopOptions);
		
		TextView titleTextView = ViewHolder.get(convertView, R.id.title);
		titleTextView.setText(t.getTitle());
		
		TextView dateTextView = ViewHolder.get(convertView, R.id.date);
		// An empty or null time falls back to the start and end dates joined by 至.
		if (TextUtils.isEmpty(t.getTime())) {
			dateTextView.setText(t.getStartDate() + "至" + t.getEndDate());
		} else {
			dateTextView.setText(t.getTime());
		}
		
		TextView address = ViewHolder.get(convertView, R.id.address);
		address.setText(t.getAddress());
		
		TextView type = ViewHolder.get(convertView, R.id.type);
		type.setText(t.getEventCategoryName());
		
		TextView dead_line = ViewHolder.get(convertView, R.id.dead_line);
		// Days from today to the end date (both local midnights, rounded over a DST shift); 0 once it has ended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long days = 0;
		try {
			days = Math.max(0, Math.round((dateFormat.parse(t.getEndDate()).getTime() - dateFormat.parse(dateFormat.format(new Date())).getTime()) / 86400000.0));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dead_line.setText(Html.fromHtml("<font color='#72a050'>" + days + "</font><font color='#000000'>" + "天后结束" + "</font>"));
		
		TextView likeCount = ViewHolder.get(convertView, R.id.like_count);
		likeCount.setText(Html.fromHtml("<font color='#72a050'>" + t.getEventWatchedUsersCount() + "</font><font color='#000000'>" + "感兴趣" + "</font>"));
		
		TextView joinCount = ViewHolder.get(convertView, R.id.join_count);
		joinCount.setText(Html.fromHtml("<font color='#72a050'>" + t.getEventJoinedUsersCount() + "</font><font color='#000000'>" + "参加" + "</font>"));
		return convertView;
	}

}
