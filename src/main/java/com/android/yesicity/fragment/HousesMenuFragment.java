/*
 * Shows a four-tile menu screen whose tiles each open a detail screen seeded with one shared
 * SpecialHouse record. On the first onCreateView it wires the back button and the four tiles,
 * shows a progress dialog through the host activity and requests the record from the special
 * service. HousesListCallback holds the fragment weakly, dismisses the dialog and stores the
 * result in model. A tile click turns model into JSON, puts it in a Bundle with type 0 and asks
 * the activity to navigate to the chosen fragment. The host activity must implement
 * ITalkToActivity, because every call to it is a cast.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.SpecialHouse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class HousesMenuFragment extends BaseFragment implements OnClickListener {
	private View view;
	private Gson mGson = new Gson();
	private SpecialHouse model;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so returning from the back stack reuses it. Before reuse it
		// is detached from its old parent, because a View with a parent cannot be added again and
		// the framework would throw IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.four_square_layout, container,
					false);
			view.findViewById(R.id.nav_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			view.findViewById(R.id.square_0_0).setOnClickListener(this);
			view.findViewById(R.id.square_0_1).setOnClickListener(this);
			view.findViewById(R.id.square_1_0).setOnClickListener(this);
			view.findViewById(R.id.square_1_1).setOnClickListener(this);
			// The fetch runs only on the first inflate, so coming back to this screen keeps the
			// earlier model and does not refetch.
			doGetHousesList();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void doGetHousesList() {
		((ITalkToActivity)getActivity()).showUpdateingDialog();
		YCQuery.getInstance().getSpecialService().getHousesList(new HousesListCallback(this));
	}

	static class HousesListCallback extends BaseCallback<SpecialHouse> {
		/**
		 * A weak reference lets a pending request outlive the fragment without keeping it in
		 * memory; if it has been collected, both callbacks return at once.
		 */
		private final WeakReference<HousesMenuFragment> mFragment;

		public HousesListCallback(HousesMenuFragment fragment) {
			mFragment = new WeakReference<HousesMenuFragment>(fragment);
		}

		@Override
		public void success(SpecialHouse result) {
			HousesMenuFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
			}
			// A null result leaves any previous model in place rather than clearing it.
			if (result != null) {
				fragment.model = result;
			}
		}

		@Override
		public void failure(RestError error) {
			HousesMenuFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		// If a tile is tapped before the request succeeds, model is still null and Gson writes the
		// text "null" as the items argument.
		bundle.putString("items", mGson.toJson(model));
		switch (id) {
		case R.id.square_0_0:
			ItemsForSpecialFragment mItemsForSpecialFragment= new ItemsForSpecialFragment();
			mItemsForSpecialFragment.setArguments(bundle);
			((ITalkToActivity)getActivity()).directToFragment(this, mItemsForSpecialFragment);
			break;
		case R.id.square_0_1:
			GroupForSpecialFragment mGroupForSpecialFragment= new GroupForSpecialFragment();
			mGroupForSpecialFragment.setArguments(bundle);
			((ITalkToActivity)getActivity()).directToFragment(this, mGroupForSpecialFragment);
			break;
		case R.id.square_1_0:
			DealForSpecialFragment mDealForSpecialFragment= new DealForSpecialFragment();
			mDealForSpecialFragment.setArguments(bundle);
			((ITalkToActivity)getActivity()).directToFragment(this, mDealForSpecialFragment);
			break;
		case R.id.square_1_1:
			ShopForSpecialFragment mShopForSpecialFragment= new ShopForSpecialFragment();
			mShopForSpecialFragment.setArguments(bundle);
			((ITalkToActivity)getActivity()).directToFragment(this, mShopForSpecialFragment);
			break;
		// Only the four tiles use this listener; the back button has its own, so this branch is
		// not reached.
		default:
			break;
		}
	}
}
