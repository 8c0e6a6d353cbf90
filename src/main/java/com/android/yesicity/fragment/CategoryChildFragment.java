/*
 * Builds its view once and keeps it in the view field, so returning to this fragment from the back
 * stack reuses the same list instead of inflating it again. The list is filled from the serialized
 * Trade in the arguments. A row tap hands the chosen child's id to a new ShopListFragment through
 * the activity, which must implement ITalkToActivity.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.yesicity.R;
import com.android.yesicity.adapter.TradeChildAdapter;
import com.android.yesicity.global.Constant;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Trade;

/** Lists one trade's sub-trades (arg "trade"); a tap opens the shops of that sub-trade. */
public class CategoryChildFragment extends BaseFragment {
	private View view;
	private TradeChildAdapter tradeChildAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.category, container, false);
			view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			ListView listView = (ListView) view.findViewById(R.id.trade_list);
			tradeChildAdapter = new TradeChildAdapter(getActivity());
			// The "trade" argument is required; without it getChildren is called on null.
			Trade trade = (Trade) getArguments().getSerializable("trade");
			tradeChildAdapter.addAll(trade.getChildren());
			listView.setAdapter(tradeChildAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ShopListFragment fragment = new ShopListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt(Constant.TRADE_CATEGORY_STATE, tradeChildAdapter.getItem(position).getId());
					fragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(CategoryChildFragment.this, fragment);
				}
			});
		} else {
			// A reused view is first detached from its old parent, since a view that still has a
			// parent cannot be added to another container.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
}
