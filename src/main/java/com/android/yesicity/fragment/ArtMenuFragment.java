/*
 * Shows a menu of four sections for the special art listing and fetches that listing on first view
 * creation, while the activity shows an update dialog. ArtsListCallback stores the reply in model.
 * Each click then serialises model to JSON and opens the matching items, groups, events or shops
 * fragment with it and type 1. The host activity must implement ITalkToActivity, since every
 * navigation and dialog call casts to it.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.SpecialArt;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class ArtMenuFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private Gson mGson = new Gson();
	private SpecialArt model; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating, wiring the listeners and fetching happen only once. Later calls reuse root
		// after detaching it from its previous parent, so the listing is not requested again.
		if (root == null) {
			root = inflater.inflate(R.layout.activity_art_menu, container,
					false);
			root.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			root.findViewById(R.id.layout_items).setOnClickListener(this);
			root.findViewById(R.id.layout_groups).setOnClickListener(this);
			root.findViewById(R.id.layout_events).setOnClickListener(this);
			root.findViewById(R.id.layout_shops).setOnClickListener(this);
			doGetArtsList();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * The update dialog is shown before the request and removed by the callback on any reply.
	 */
	private void doGetArtsList() {
		((ITalkToActivity) getActivity()).showUpdateingDialog();
		YCQuery.getInstance().getSpecialService()
				.getArtsList(new ArtsListCallback(this));
	}

	static class ArtsListCallback extends BaseCallback<SpecialArt> {

		private final WeakReference<ArtMenuFragment> mFragment;

		public ArtsListCallback(ArtMenuFragment fragment) {
			mFragment = new WeakReference<ArtMenuFragment>(fragment);
		}

		@Override
		public void success(SpecialArt  result) {
			ArtMenuFragment fragment = mFragment.get();
			// When the fragment has been collected, everything is skipped, including removing the
			// dialog.
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				((ITalkToActivity) fragment.getActivity())
						.removeUpdateDialog();
			}
			// A null result keeps whatever model was stored before.
			if (result != null) {
				fragment.model = result;
			}
		}

		@Override
		public void failure(RestError error) {
			ArtMenuFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity())
					.removeUpdateDialog();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every section gets the same bundle; before the fetch succeeds model is null, and Gson
		// writes the string "null" as items.
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("items", mGson.toJson(model));
		switch (id) {
		case R.id.layout_items:
			ItemsForSpecialFragment mItemsForSpecialFragment = new ItemsForSpecialFragment();
			mItemsForSpecialFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this,
					mItemsForSpecialFragment);
			break;
		case R.id.layout_groups:
			GroupForSpecialFragment mGroupForSpecialFragment = new GroupForSpecialFragment();
			mGroupForSpecialFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this,
					mGroupForSpecialFragment);
			break;
		case R.id.layout_events:
			EventForSpecialFragment mEventForSpecialFragment = new EventForSpecialFragment();
			mEventForSpecialFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this,
					mEventForSpecialFragment);
			break;
		case R.id.layout_shops:
			ShopForSpecialFragment mShopForSpecialFragment = new ShopForSpecialFragment();
			mShopForSpecialFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this,
					mShopForSpecialFragment);
			break;

		default:
			break;
		}
	}
}
