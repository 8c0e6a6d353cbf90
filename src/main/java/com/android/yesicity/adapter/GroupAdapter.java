/*
 * Binds groups into list rows that show a cover image, a name and a summary, with the row's header
 * text hidden. refresh swaps in a controller's sorted result in one step: it clears the list, adds
 * the sorted groups, stores their section indices and notifies the list. bindView reuses a
 * recycled row when it gets one and inflates a new one otherwise.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.controller.GroupController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Group;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupAdapter extends YesicityBaseAdapter<Group> {

	private LayoutInflater layoutInflater = null;
	/**
	 * Section indices from the last refresh; null until refresh first runs, and bindView never
	 * reads them.
	 */
	private int[] sectionIndices;
	public GroupAdapter(Activity context) {
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void refresh(GroupController.SortedGroups sortedGroups) {
		// Clearing first makes refresh a replace, not an append, so groups do not pile up over
		// repeated refreshes.
		clearNow();
		addAll(sortedGroups.getGroups());
		sectionIndices = sortedGroups.getSectionIndices();
		notifyDataSetChanged();
	}
	@Override
	public View bindView(int position, Group t, View convertView) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.group_item_withheader, null);
		}
		
		ImageView cover = ViewHolder.get(convertView, R.id.cover);
		ImageLoader.getInstance().displayImage(t.getCoverUrl(), cover,YesicityApplication.shopOptions);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(t.getName());
		TextView summary = ViewHolder.get(convertView, R.id.summary);
		summary.setText(t.getSummary());
		TextView header = ViewHolder.get(convertView, R.id.header_text);
		// Set on every bind, so no row shows a header, whatever sectionIndices holds.
		header.setVisibility(View.GONE);
		return convertView;
	}

}
