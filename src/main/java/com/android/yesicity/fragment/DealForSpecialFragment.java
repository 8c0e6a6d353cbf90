/*
 * Shows the deals carried in a special-house JSON argument as a list, and opens a deal detail
 * screen when a row is tapped. onCreate parses the "items" string with Gson only when the "type"
 * argument is 0, and keeps the house's deals. onCreateView builds the view once, fills a
 * DealsAdapter with those deals, and hands back the same view on later calls.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.adapter.DealsAdapter;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Deal;
import com.android.yesicity.model.SpecialHouse;
import com.google.gson.Gson;

import java.util.List;

public class DealForSpecialFragment extends BaseFragment {

	private ListView ycItemListView;
	private DealsAdapter dealAdapter;
	private View view;
	private Gson mGson;

	private List<Deal> deals;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		// Without arguments, or with a type other than 0, deals stays null.
		if (getArguments() != null) {
			int type = getArguments().getInt("type");
			if (type == 0) {
				SpecialHouse house = mGson.fromJson(getArguments().getString("items"), SpecialHouse.class);
				if (house != null) {
					deals = house.deals;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the fragment is shown again it is detached
		// from its old parent and returned as it is, not rebuilt.
		if (view == null) {
			view = inflater.inflate(R.layout.special_item, container, false);
			TextView titleTV = (TextView) view.findViewById(R.id.item_title);
			titleTV.setText(R.string.deals);
			view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			ycItemListView = (ListView) view.findViewById(R.id.item_sort_list);
			ycItemListView.setDivider(null);
			dealAdapter = new DealsAdapter(getActivity());

			dealAdapter.addAll(deals);

			ycItemListView.setAdapter(dealAdapter);

			ycItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DealDetailFragment dealInfoFragment = new DealDetailFragment();
					Bundle bundle = new Bundle();
					// The tapped Deal goes to the detail fragment as a Serializable under the
					// "deal" key, and the host activity, cast to ITalkToActivity, switches to it.
					bundle.putSerializable("deal", dealAdapter.getItem(position));
					dealInfoFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(DealForSpecialFragment.this, dealInfoFragment);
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
