/*
 * Lists trades that are fetched once, when the view is first created. A tap opens
 * CategoryChildFragment with the tapped trade under the "trade" key. GetTradesCallback appends the
 * reply to the adapter, and the inflated view is cached and reused on later onCreateView calls.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.TradeAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Trade;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryFragment extends BaseFragment {
	private View view;
	private ListView tradeListView;
	private TradeAdapter tradeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse the cached view is removed from its old parent, since a view with a parent
		// cannot be attached elsewhere, and no new fetch is made.
		if (view == null) {
			view = inflater.inflate(R.layout.category, container, false);
			TextView cancel = (TextView) view.findViewById(R.id.cancel_text);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			tradeListView = (ListView) view.findViewById(R.id.trade_list);
			tradeAdapter = new TradeAdapter(getActivity());
			tradeListView.setAdapter(tradeAdapter);
			tradeListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CategoryChildFragment categoryChildFragment = new CategoryChildFragment();
							Bundle bundle = new Bundle();
							// The adapter position is used directly because this list has no
							// header views, so position 0 is the first trade.
							bundle.putSerializable("trade",
									tradeAdapter.getItem(position));
							categoryChildFragment.setArguments(bundle);
							((ITalkToActivity) getActivity()).directToFragment(
									CategoryFragment.this,
									categoryChildFragment);
						}
					});
			getTrades();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void getTrades() {
		YCQuery.getInstance().getShopService().getTrades(new GetTradesCallback(this));
	}
	
	/**
	 * Holds the fragment weakly so an outstanding request does not keep it alive.
	 */
	static class GetTradesCallback extends BaseCallback<List<Trade>> {
		private boolean more = false;

		private final WeakReference<CategoryFragment> mFragment;

		public GetTradesCallback(CategoryFragment fragment) {
			mFragment = new WeakReference<CategoryFragment>(fragment);
		}

		@Override
		public void success(List<Trade> trades) {
			CategoryFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Results are appended rather than replacing earlier items; unlike failure, success
			// checks only the fragment and not its activity.
			fragment.tradeAdapter.addAll(trades);
			fragment.tradeAdapter.notifyDataSetChanged();
		}

		@Override
		public void failure(RestError error) {
			CategoryFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// Failure shows the server's error description as a short toast and leaves the list
			// unchanged.
			Toast.makeText(fragment.getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
