/*
 * Lists shops near one shop that is passed in the fragment arguments under "shop". It sends a
 * nearby search for that shop's position, always for page 1, with no load-more footer. The
 * pull-down repeats the same request. The callback sorts the results through ShopSearchController
 * and then creates or refreshes the adapter. Tapping a row opens ShopDetailFragment with that
 * row's item.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.ShopSearchAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.ShopSearchController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class NearByOneShopListFragment extends BaseFragment {

	private PullDownView shopListPDV;
	private ListView shopListView;
	private ShopSearchAdapter shopAdapter;
	private ShopSearchController.SortedShopsSearch sortedShops;
	private Shop shop;
	private View view;
	private ImageView navBackImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used directly, so the fragment must be given an arguments bundle; a
		// bundle without "shop" leaves shop null and the search falls back to "0,0".
		if (getArguments().getSerializable("shop") != null) {
			shop = (Shop) getArguments().getSerializable("shop");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once; later calls reuse the view after removing it from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_one_shop_list, container,
					false);
			navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {

				@Override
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

			shopListPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));

			shopListView = (ListView) view.findViewById(R.id.shop_list);
			shopListView.setDivider(null);
			shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shopAdapter
							.getItem(position));
					shopDetailFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(
							NearByOneShopListFragment.this, shopDetailFragment);
				}

			});

			doGetShopList();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void doGetShopList() {
		// The position is sent longitude first, e.g. lng 121.4 and lat 31.2 give "121.4,31.2";
		// page is always 1, so a refresh fetches the same first page again.
		if (shop != null) {
			YCQuery
					.getInstance()
					.getShopService()
					.searchShopsNearby("" + shop.getLng() + "," + shop.getLat(), 1,
							new ShopSearchListCallback(this));
		} else {
			YCQuery.getInstance().getShopService()
					.searchShopsNearby("0,0", 1, new ShopSearchListCallback(this));
		}
	}

	/**
	 * The adapter is created on the first successful result and attached to the list; later
	 * results refresh it in place.
	 */
	public void refreshAdapter(ShopSearchController.SortedShopsSearch sortedShops) {
		if (null == shopAdapter) {
			shopAdapter = new ShopSearchAdapter(getActivity(), sortedShops);
			shopListView.setAdapter(shopAdapter);
		} else {
			shopAdapter.refresh(sortedShops);
		}
	}
	
	public void closeRefreshUpdate() {
		shopListPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}
	
	static class ShopSearchListCallback extends BaseCallback<List<ShopSearch>> {
		private final WeakReference<NearByOneShopListFragment> mFragment;
		
		public ShopSearchListCallback(NearByOneShopListFragment fragment) {
			this.mFragment = new WeakReference<NearByOneShopListFragment>(fragment);
		}
		
		/**
		 * The toast is shown only while attached to an activity, but the pull-down is always ended
		 * so the spinner does not stay open.
		 */
		@Override
		public void failure(RestError error) {
			NearByOneShopListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
			fragment.closeRefreshUpdate();
		}

		@Override
		public void success(List<ShopSearch> shopPage) {
			NearByOneShopListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Each result replaces sortedShops outright, as no pages are appended.
			fragment.sortedShops = ShopSearchController.getInstance().getSortedShops(shopPage);
			fragment.refreshAdapter(fragment.sortedShops);
			fragment.closeRefreshUpdate();
		}
	}


}
