package com.android.yesicity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.android.yesicity.fragment.AfterFoodOrderFragment;

/** Shows a placed seat order (extras "shop", "ycorder", "food_list") in AfterFoodOrderFragment; the menu key opens its map/pay/share menu. */
public class ConfirmSeatOrderActivity extends MainActivity {

	@Override
	protected Fragment firstFragment() {
		AfterFoodOrderFragment fragment = new AfterFoodOrderFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onClickAfterFoodOrderLabel(getSupportFragmentManager().findFragmentById(R.id.main_parents));
			return true;
		}
		return super.onKeyUp(keyCode, event);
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
