/*
 * Reads the serialized YCItem from the "item" argument in onCreate, before onCreateView needs it.
 * The view is inflated only on the first onCreateView and kept for later returns from the back
 * stack. Back is passed to the activity, which must implement ITalkToActivity.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCItem;

/**
 * Shows an item's name and its HTML description, with a back button.
 */
public class ItemDescriptionFragment extends BaseFragment {

	private View view;
	private YCItem item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (YCItem) getArguments().getSerializable("item");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.shop_description, container, false);
			((TextView) view.findViewById(R.id.title)).setText(item.getName());
			// An empty or null body leaves the description as the layout sets it, rather than
			// parsing it as HTML.
			if (!TextUtils.isEmpty(item.getBody())) {
				((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(item.getBody()));
			}
			view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
}
