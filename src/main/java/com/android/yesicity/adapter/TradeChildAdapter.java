/*
 * Shows each TradeChildren entry as a category_item row with its name in category_title, inflating
 * the layout through the stored Activity only when no existing view is passed in to be filled
 * again.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.TradeChildren;

public class TradeChildAdapter extends YesicityBaseAdapter<TradeChildren> {

	private Activity activity;

	public TradeChildAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View bindView(int position, TradeChildren item, View view) {
		if( null == view ) {
			view = LayoutInflater.from(activity).inflate(R.layout.category_item, null);
		}	
		TextView titleTextView = ViewHolder.get(view, R.id.category_title);
		titleTextView.setText(item.getName());		
		return view;
	}
}
