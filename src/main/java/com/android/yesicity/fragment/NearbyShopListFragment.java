/*
 * Shows shops near the hosting activity's current position in a pull-to-refresh list, and opens a
 * detail fragment for a tapped row. onCreateView builds the view once and keeps it, starting a
 * fetch right away, and each pull-down runs the same doGetShopList request. The request goes out
 * with a "lon,lat" string, the value 5.0F and a NearbyShopCallback that holds the fragment only
 * weakly. On success the results are sorted by ShopSearchController and passed to refreshAdapter;
 * on success or failure the pull-down indicator is closed.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.ShopSearchAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.ShopSearchController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class NearbyShopListFragment extends BaseFragment {
	private ImageView navBackImageView;
	private ShopSearchAdapter shopAdapter;
	private PullDownView shopListPDV;
	private ListView shopListView;
	private View view;

	private ShopSearchController.SortedShopsSearch sortedShops;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so later calls reuse it with its current rows
		// and do not fetch again.
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_shop_list, container, false);
			navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			shopListPDV = (PullDownView) view.findViewById(R.id.shop_pd_list);
			shopListPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					doGetShopList();
				}
			});
			// Seeds the indicator's update-time label with the current time before any fetch has
			// finished.
			shopListPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));
			shopListView = (ListView) view.findViewById(R.id.shop_list);
			shopListView.setDivider(null);
			shopListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
							Bundle bundle = new Bundle();
							// The tapped row's item is passed to the detail fragment as a
							// serializable argument under the key "shop".
							bundle.putSerializable("shop",
									shopAdapter.getItem(position));
							shopDetailFragment.setArguments(bundle);
							((ITalkToActivity) getActivity())
									.directToFragment(
											NearbyShopListFragment.this,
											shopDetailFragment);
						}
					});
			// The first load runs as soon as the view is built; pull-down repeats it through the
			// update handle set above.
			doGetShopList();
		} else {
			// A reused view can still be attached to its previous container, and Android rejects
			// adding a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Longitude comes first in the coordinate string: lon 121.47 and lat 31.23 give
	 * "121.47,31.23". The cast means the fragment must be hosted by MainActivity.
	 */
	private void doGetShopList() {
		YCQuery.getInstance()
				.getShopService()
				.getNearbyShops(
						((MainActivity) getActivity()).getLon() + ","
								+ ((MainActivity) getActivity()).getLat(), 5.0F,
						new NearbyShopCallback(this));
	}

	/**
	 * The adapter is created on the first result, because its constructor takes the first data
	 * set; later results refresh that adapter in place.
	 */
	public void refreshAdapter(ShopSearchController.SortedShopsSearch sortedShops) {
		if (shopAdapter == null) {
			shopAdapter = new ShopSearchAdapter(getActivity(), sortedShops);
			shopListView.setAdapter(shopAdapter);
		} else {
			shopAdapter.refresh(sortedShops);
		}
	}

	public void closeRefreshUpdate() {
		shopListPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}

	/**
	 * Static nested class with a weak reference, so an in-flight request does not keep a closed
	 * fragment alive; each callback returns early once the fragment is gone.
	 */
	static class NearbyShopCallback extends BaseCallback<List<ShopSearch>> {
		private final WeakReference<NearbyShopListFragment> mFragment;

		public NearbyShopCallback(NearbyShopListFragment fragment) {
			mFragment = new WeakReference<NearbyShopListFragment>(fragment);
		}

		public void success(List<ShopSearch> shopPage) {
			NearbyShopListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// The sorted result is also kept in the fragment's sortedShops field.
			fragment.sortedShops = ShopSearchController.getInstance()
					.getSortedShops(shopPage);
			fragment.refreshAdapter(fragment.sortedShops);
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			NearbyShopListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A toast appears only when the error has a description and the fragment is still
			// attached. The pull-down indicator is closed on both success and failure.
			if (error != null
					&& !TextUtils.isEmpty(error.getErrorDescription())
					&& fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(),
						error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
			fragment.closeRefreshUpdate();
		}
	}
}
