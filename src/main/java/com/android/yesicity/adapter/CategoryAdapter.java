/*
 * Lists category names and highlights the one row whose index equals selectPosition. Callers move
 * the mark with setSelectPosition, and the change shows only when the list rebinds its rows.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.Category;

public class CategoryAdapter extends YesicityBaseAdapter<Category>{
	public CategoryAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	private Activity activity;
	/**
	 * Starts at 0, so the first category is highlighted until a caller sets another index.
	 */
	private int selectPosition = 0;
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public View bindView(int position, Category t, View convertView) {
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.food_category_item, null);
		}
		TextView titleTextView = ViewHolder.get(convertView, R.id.category_title);
		titleTextView.setText(t.getName());
		// Both branches set a background because a recycled row may still carry the highlight from
		// a previous position.
		if(selectPosition == position){
			convertView.setBackgroundResource(R.color.shop_title_bg);
		}else{
			convertView.setBackgroundResource(android.R.color.transparent);
		}
		return convertView;
	}

}
