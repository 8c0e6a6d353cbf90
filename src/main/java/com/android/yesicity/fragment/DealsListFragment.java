/*
 * Lists deals page by page from one of two feeds: getDeals by default, or getDealsLast, as chosen
 * by mState. A pull-down refresh restarts the active feed at page 1, and the footer view loads the
 * next page when its tag says more can be loaded. Each request carries a DealListCallback, which
 * replaces or appends adapter rows, sets the footer tag from the page size and ends the pull-down
 * refresh. page, mState and the footer tag are the state that the listeners and the callback share
 * and change.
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
import com.android.yesicity.adapter.DealsAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Deal;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class DealsListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView stateView;
	private View root_view;
	private ListView dealsListView;
	private DealsAdapter dealAdapter;
	private PullDownView dealListPDV;

	/**
	 * One-based page number sent with each request. It is reset to 1 for a refresh or a feed
	 * switch, raised by the footer and lowered again by a failed load-more.
	 */
	private int page = 1;
	private View loadMoreView;

	/**
	 * A response with fewer rows than this is taken as the end of the feed.
	 */
	private int pageCount = 10;

	enum State {
		CURRENT, LAST
	}

	/**
	 * Selects the feed that the refresh and load-more paths request; tapping stateView toggles it.
	 */
	private State mState = State.CURRENT;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.deals_list, container, false);
			stateView = (TextView) root_view.findViewById(R.id.state_view);
			stateView.setOnClickListener(this);
			dealListPDV = (PullDownView) root_view.findViewById(R.id.deals_pd_list);
			dealListPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					// A refresh always starts from the first page, and its isMore=false request
					// makes the callback clear the old rows before adding the new ones.
					page = 1;

					if (mState == State.LAST) {
						doGetDealsLast(false);
					} else {
						doGetDeals(false);
					}
				}
			});
			dealListPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));

			dealsListView = (ListView) root_view.findViewById(R.id.deal_list);
			dealsListView.setDivider(null);
			dealsListView.setOnItemClickListener(this);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the STATE_CANLOADMORE tag starts a request. Setting STATE_LOADING first
					// means further taps are ignored until a callback sets the tag again.
					if (((Integer) v.getTag()).intValue() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page++;
						if (mState == State.LAST) {
							doGetDealsLast(true);
						} else {
							doGetDeals(true);
						}
					}
				}
			});
			dealAdapter = new DealsAdapter(getActivity());
			dealsListView.setAdapter(dealAdapter);
			dealsListView.addFooterView(loadMoreView);
			// The footer starts in the loading state, so taps on it do nothing until the first
			// response sets its real state.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			page = 1;
			doGetDeals(false);
			stateView.setText(R.string.deals_history);

		} else {
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
		}

		return root_view;
	}

	protected void doGetDeals(boolean isMore) {
		YCQuery.getInstance().getShopService().getDeals(page, new DealListCallback(this, isMore));
	}

	protected void doGetDealsLast(boolean isMore) {
		YCQuery.getInstance().getShopService().getDealsLast(page, new DealListCallback(this, isMore));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DealDetailFragment dealInfoFragment = new DealDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("deal", dealAdapter.getItem(position));
		dealInfoFragment.setArguments(bundle);
		((ITalkToActivity) getActivity()).directToFragment(this, dealInfoFragment);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.state_view:
			// Rows are cleared at once. The label becomes deals_current when moving to LAST and
			// deals_history when returning, and the first page of the newly chosen feed is
			// requested.
			dealAdapter.clear();
			if (mState == State.CURRENT) {
				stateView.setText(R.string.deals_current);
				page = 1;
				doGetDealsLast(false);
				mState = State.LAST;
			} else {
				stateView.setText(R.string.deals_history);
				page = 1;
				doGetDeals(false);
				mState = State.CURRENT;
			}
			break;
		default:
			break;
		}
	}

	static class DealListCallback extends BaseCallback<List<Deal>> {
		private boolean more = false;
		/**
		 * Held weakly so that a pending request does not keep the fragment alive; both callbacks
		 * return without doing anything once it has been collected.
		 */
		private final WeakReference<DealsListFragment> mFragment;

		public DealListCallback(DealsListFragment fragment, boolean more) {
			mFragment = new WeakReference<DealsListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<Deal> result) {
			DealsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (!more) {
				fragment.dealAdapter.clear();
			}
			fragment.dealAdapter.addAll(result);
			fragment.dealAdapter.notifyDataSetChanged();

			// With pageCount 10, a response of 7 deals sets STATE_NOMORE, while a full 10 sets
			// STATE_CANLOADMORE. So a feed that ends on a full page is only seen to end after a
			// later short or empty page.
			if (result.size() < fragment.pageCount) {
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
			DealsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}

			// Undoes the page++ made before the load-more request, so the next tap asks for the
			// same page again. A failed first page hides the footer (3), so only a pull refresh
			// retries it.
			if (more) {
				fragment.page--;
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.closeRefreshUpdate();
			// The toast needs a live activity, so it is skipped once the fragment is detached.
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Stamps the pull-down header with the current time, formatted by the application's shared
	 * formatter. Both callbacks call it after a response.
	 */
	public void closeRefreshUpdate() {
		dealListPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}
}
