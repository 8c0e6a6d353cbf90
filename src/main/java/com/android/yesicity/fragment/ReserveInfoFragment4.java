/*
 * Last step of a reservation: collects optional notes and submits the order that arrives, already
 * filled, in the arguments. onCreate reads the shop and order, and onCreateView builds the layout
 * once and reuses it. The next button hides the keyboard and calls reserve, which checks the
 * required fields, shows a progress dialog and posts the form to the shop service.
 * SeatOrderCallback closes the dialog either way; on success it goes to the food-order screen with
 * the server's order, and on failure it shows the error text.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.util.InputUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ReserveInfoFragment4 extends BaseFragment {

	private YCOrder order;
	
	private View view;
	private TextView next;
	private TextView back;
	private EditText notesEditText;
	
	private Shop shop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are required: reserve and goToFoodOrderFragment use shop and order without
		// null checks.
		shop = (Shop) getArguments().getSerializable("shop");
		order = (YCOrder) getArguments().getSerializable("my_order");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls so typed notes survive a return from the back
		// stack; the else branch detaches it from its old parent, since a view cannot be added to
		// a second parent.
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_info_edit4, container,
					false);
			next = (TextView) view.findViewById(R.id.next_step);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputUtil.hiddenKeybord(getActivity(), notesEditText);
					reserve();
				}
			});
			back = (TextView) view.findViewById(R.id.back_step);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputUtil.hiddenKeybord(getActivity(), notesEditText);
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			notesEditText = (EditText) view.findViewById(R.id.notes_edit);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	private void reserve() {
		// Checks run in a fixed order and only the first missing field is reported. Each check
		// calls toString on the getter result, so these getters must not return null.
		if (TextUtils.isEmpty(order.getContact().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_name, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(order.getPhone().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_mobile, Toast.LENGTH_SHORT)
					.show();
		} else if (order.getPeopleCount() == 0) {
			Toast.makeText(getActivity(), R.string.need_people_num,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(order.getOrderDate().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_date, Toast.LENGTH_SHORT)
					.show();
		} else {

			((ITalkToActivity) getActivity()).showUpdateingDialog();

			int shop_id = (int) shop.getId();

			String date = order.getOrderDate().toString().trim();

			Map<String, String> parameters = new HashMap<String, String>();

			// If nothing is stored, the token is sent as an empty string and the user id as "0".
			parameters.put("access_token",
					sharedPreferences.getString("access_token", ""));
			parameters.put("user_id",
					"" + sharedPreferences.getInt("user_id", 0));
			parameters.put("contact", order.getContact().toString().trim());
			parameters.put("phone", order.getPhone().toString().trim());
			parameters.put("order_date", date);
			parameters.put("people_count", order.getPeopleCount() + "");
			parameters.put("order_period", order.getOrderPeriod() + "");
			// The boolean is sent as "1" or "0".
			parameters.put("iswaimai", order.isWaimai()?"1":"0");
			parameters.put("note", notesEditText.getText().toString().trim());
			// Unlike the other text fields, the delivery address is passed as is, untrimmed.
			parameters.put("waimai_address", order.getWaimaiAddress());
			
			YCQuery.getInstance().getShopService()
					.orderSeatInShop(shop_id, parameters, new SeatOrderCallback(this));
		}
	}
	
	/**
	 * Holds the fragment weakly so a pending request does not keep a closed screen alive; if it is
	 * gone or detached, the result is dropped and this callback does not close the dialog.
	 */
	static class SeatOrderCallback extends BaseCallback<YCOrder> {
		private final WeakReference<ReserveInfoFragment4> mFragment;
		
		public SeatOrderCallback(ReserveInfoFragment4 fragment) {
			this.mFragment = new WeakReference<ReserveInfoFragment4>(fragment);
		}

		@Override
		public void success(YCOrder response) {
			ReserveInfoFragment4 fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			fragment.goToFoodOrderFragment(response);
		}

		@Override
		public void failure(RestError error) {
			ReserveInfoFragment4 fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Needs a MainActivity host. Four back-stack entries are removed without animation before the
	 * new screen opens, so Back from the food-order screen skips them.
	 */
	private void goToFoodOrderFragment(YCOrder response) {
		((MainActivity) getActivity()).popStackWithoutAnimation();
		((MainActivity) getActivity()).popStackWithoutAnimation();
		((MainActivity) getActivity()).popStackWithoutAnimation();
		((MainActivity) getActivity()).popStackWithoutAnimation();
		FoodOrderFragment foodOrderFragment = new FoodOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		// The order returned by the server, not the local one, is passed on under "ycorder".
		bundle.putSerializable("ycorder", response);
		foodOrderFragment.setArguments(bundle);
		((ITalkToActivity) getActivity()).directToFragment(this,
				foodOrderFragment);
	}

}
