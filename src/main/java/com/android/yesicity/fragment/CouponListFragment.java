/*
 * Lists coupons from the server in a pull-to-refresh list and opens a detail screen for the tapped
 * one. onCreateView inflates the layout once, wires the pull handle and the item click, and starts
 * the first load; each pull-down sends the same request again. GetCouponsCallback replaces the
 * adapter's contents with the result. On success or failure it ends the refresh, stamped with the
 * current time formatted by the application's formatter.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.yesicity.R;
import com.android.yesicity.adapter.CouponAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Coupon;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CouponListFragment extends BaseFragment {
	/**
	 * Cached so that a view created again keeps its list and listeners.
	 */
	private View view;
	private PullDownView pdv;
	private ListView listView;
	private CouponAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.coupon_list, container, false);
			pdv = (PullDownView) view.findViewById(R.id.coupon_pd_list);
			pdv.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					getCoupons();
				}
			});
			listView = (ListView) view.findViewById(R.id.coupon_list);
			adapter = new CouponAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CouponDetailFragment couponDetailFragment = new CouponDetailFragment();
					Bundle b = new Bundle();
					// The tapped coupon goes under "coupon", the key CouponDetailFragment reads in
					// onCreate.
					b.putSerializable("coupon", adapter.getItem(position));
					couponDetailFragment.setArguments(b);
					((ITalkToActivity) getActivity()).directToFragment(
							CouponListFragment.this, couponDetailFragment, null);
				}
			});
			// This is the initial load; later loads come from pull-downs.
			getCoupons();
		} else {
			// Detaches the cached view from its previous parent before it is returned and added
			// again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}

	private void getCoupons() {
		YCQuery.getInstance().getCouponService()
				.getCouponsList(new GetCouponsCallback(this));
	}


	public class GetCouponsCallback extends BaseCallback<List<Coupon>> {

		private final WeakReference<CouponListFragment> mFragment;

		public GetCouponsCallback(CouponListFragment frag) {
			mFragment = new WeakReference<CouponListFragment>(frag);
		}

		@Override
		public void success(List<Coupon> coupons) {
			// Clearing before addAll replaces the contents instead of appending, so repeated
			// refreshes do not duplicate entries.
			mFragment.get().adapter.clear();
			mFragment.get().adapter.addAll(coupons);
			mFragment.get().adapter.notifyDataSetChanged();

			mFragment.get().closeRefreshUpdate(mFragment.get().pdv);
		}

		@Override
		public void failure(RestError error) {
			// Ending the refresh here too keeps the pull indicator from staying open after a
			// failed request.
			mFragment.get().closeRefreshUpdate(mFragment.get().pdv);
		}
	}

	/**
	 * Marks the pull view's update as finished and stamps it with the current time.
	 */
	public void closeRefreshUpdate(PullDownView pdv) {
		pdv.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}
}
