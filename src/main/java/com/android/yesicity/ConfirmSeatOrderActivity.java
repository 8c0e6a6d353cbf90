package com.android.yesicity;

import android.support.v4.app.Fragment;

import com.android.yesicity.fragment.AfterFoodOrderFragment;

/** Shows a placed seat order (extras "shop", "ycorder", "food_list") in AfterFoodOrderFragment. */
public class ConfirmSeatOrderActivity extends MainActivity {

	@Override
	protected Fragment firstFragment() {
		AfterFoodOrderFragment fragment = new AfterFoodOrderFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	public void onNavBackClick() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			super.onNavBackClick();
		}
	}
}
