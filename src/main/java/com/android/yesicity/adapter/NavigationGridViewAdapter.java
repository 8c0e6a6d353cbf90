/*
 * Declares an adapter for navigation items that keeps a context and an inflater, but its bindView
 * builds no row and returns null.
 */
package com.android.yesicity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.yesicity.model.NavigationItem;

public class NavigationGridViewAdapter extends YesicityBaseAdapter<NavigationItem> {
	private Context mContext;
	private LayoutInflater mInflater;
	
	public NavigationGridViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);		
	}
	
	@Override
	public View bindView(int position, NavigationItem t, View convertView) {
		return null;
	}

}
