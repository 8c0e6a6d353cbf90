/*
 * Shows the user's seat orders as a pull-to-refresh, paged list. A pull-down resets page to 1, and
 * tapping the footer raises it. Each request sends page and pageSize with a GetMyOrderCallback
 * that knows whether to append. The callback holds the fragment weakly, replaces or extends the
 * adapter's contents, and sets the footer's tag from the response's page counts. Tapping an order
 * opens OrderDetailFragment with the order serialized under "ycorder".
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.OrderAdapter;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;

public class MyOrderListFragment extends BaseFragment {

	private View root;
	private OrderAdapter orderAdapter;
	private ListView orderListView;
	private PullDownView orderPDV;
	private View loadMoreView;
	private View back;
	private int pageSize = 15;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is created once; later calls detach it from its previous parent before
		// returning it, since a view may have only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.my_order_list, container, false);
			orderPDV = (PullDownView) root.findViewById(R.id.myorder_pd_list);
			back = root.findViewById(R.id.nav_back);
			orderListView = (ListView) root.findViewById(R.id.myorder_list);

			orderPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					page = 1;
					loadMyOrder();
				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			orderPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));

			loadMoreView = inflater.inflate(R.layout.load_more, null);

			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests start only from CANLOADMORE; setting LOADING first ignores further
					// taps until the callback sets a new state.
					if ((Integer) v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page += 1;
						loadMyOrder();
					}
				}
			});

			orderListView.addFooterView(loadMoreView);
			orderAdapter = new OrderAdapter(getActivity());
			orderListView.setAdapter(orderAdapter);
			orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//显示该订单详情
					YCOrder ycOrder = orderAdapter.getItem(position);
					OrderDetailFragment orderDetailFragment=new OrderDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ycorder", ycOrder);
					orderDetailFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(MyOrderListFragment.this,orderDetailFragment);
				}
			});

			// LOADING until the first response arrives, so early footer taps are ignored.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);

			loadMyOrder();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * Sends page and pageSize, e.g. page 2 with size 15 asks for the second block of 15 orders;
	 * page != 1 tells the callback to append. A missing token is sent as an empty string.
	 */
	private void loadMyOrder() {
		YCQuery
				.getInstance()
				.getUserService()
				.getMySeatOrders(
						sharedPreferences.getString("access_token", ""),
						sharedPreferences.getInt("user_id", 0),
						page, pageSize,
						new GetMyOrderCallback(this, page != 1));
	}

	public void closeRefreshUpdate() {
		orderPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}

	/**
	 * The WeakReference lets a closed fragment be collected while a request is pending; both
	 * callbacks return early once it has been collected.
	 */
	static class GetMyOrderCallback extends PageCallback<YCOrder> {
		private final WeakReference<MyOrderListFragment> mFragment;
		private boolean more = false;

		public GetMyOrderCallback(MyOrderListFragment fragment, boolean more) {
			super(YCOrder.class);
			this.mFragment = new WeakReference<MyOrderListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<YCOrder> orderPage) {
			MyOrderListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first page clears the adapter; later pages are added after the existing orders,
			// then the list is redrawn.
			if (!more) {
				fragment.orderAdapter.clear();
			}

			fragment.orderAdapter.addAll(orderPage.getModelList());
			fragment.orderAdapter.notifyDataSetChanged();

			// With 4 total pages, page 4 sets NOMORE and page 3 sets CANLOADMORE; zero total pages
			// on page 1 also gives NOMORE.
			if (orderPage.getTotalPages() <= orderPage.getPage()) {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}

			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			MyOrderListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// After a failed append, page is stepped back and the footer reopened, so the next tap
			// retries the same page, e.g. page 2 fails, page returns to 1 and the next tap asks
			// for 2 again.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page -= 1;
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(),
						error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
