/*
 * Shows the events carried in a special-art JSON argument as a list, and opens an event detail
 * screen when a row is tapped. onCreate parses the "items" string with Gson only when the "type"
 * argument is 1, and keeps the art's events. onCreateView builds the view once, fills a
 * SearchEventAdapter with those events, and hands back the same view on later calls.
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
import com.android.yesicity.adapter.SearchEventAdapter;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.SpecialArt;
import com.google.gson.Gson;

import java.util.List;

public class EventForSpecialFragment extends BaseFragment {

	private ListView ycItemListView;
	private SearchEventAdapter adapter;
	private View view;
	private Gson mGson;

	private List<SearchEvent> events;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		// Without arguments, or with a type other than 1, events stays null.
		if (getArguments() != null) {
			int type = getArguments().getInt("type");
			if (type == 1) {
				SpecialArt art = mGson.fromJson(getArguments().getString("items"), SpecialArt.class);
				if (art != null) {
					events = art.events;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view lives in a field, so when the fragment is shown again the existing view is
		// detached from its old parent and reused, and the list and its listeners are not rebuilt.
		if (view == null) {
			view = inflater.inflate(R.layout.special_item, container, false);
			TextView titleTV = (TextView) view.findViewById(R.id.item_title);
			titleTV.setText(R.string.event);
			view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			ycItemListView = (ListView) view.findViewById(R.id.item_sort_list);
			ycItemListView.setDivider(null);
			adapter = new SearchEventAdapter(getActivity());
		
			adapter.addAll(events);

			ycItemListView.setAdapter(adapter);

			ycItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					 EventDetailFragment eventDetailFragment = new
					 EventDetailFragment();

					Bundle bundle = new Bundle();
					// The tapped SearchEvent goes to the detail fragment as a Serializable under
					// the "event" key, and the host activity, cast to ITalkToActivity, switches to
					// it.
					bundle.putSerializable("event", adapter.getItem(position));
					eventDetailFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(EventForSpecialFragment.this, eventDetailFragment);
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
