package com.android.yesicity.adapter;

import android.view.View;

import com.android.yesicity.widget.LocalCheckBoxImageView;

/**
 * Grid of local pictures; each item is its own view.
 */
public class PickerGVAdapter extends YesicityBaseAdapter<LocalCheckBoxImageView> {

	public void updateData(LocalCheckBoxImageView iv) {
		add(iv);
	}

	@Override
	public View bindView(int position, LocalCheckBoxImageView t, View convertView) {
		return t;
	}
}
