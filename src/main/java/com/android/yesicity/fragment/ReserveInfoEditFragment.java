/*
 * Collects the details for a seat reservation or a takeout order for one shop in a single form,
 * then submits them as a seat order. onCreate reads the shop and the takeout flag from the
 * arguments and loads the stored user. onCreateView builds the form once and prefills it, and the
 * reserve button runs reserve(), which validates the fields, shows a progress dialog and posts a
 * parameter map through the shop service. The activity, reached through ITalkToActivity, picks the
 * date and period and can write them back through the two public setters. SeatOrderCallback closes
 * the dialog and then either opens FoodOrderFragment with the returned order or shows the error.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Mongo;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCOrder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReserveInfoEditFragment extends BaseFragment {

	private View view;

	private Shop shop;
	private User user;

	private EditText nameEditText;
	private EditText mobileEditText;
	private EditText peopleNumEditText;
	private EditText notesEditText;

	private TextView reserveTextView;

	private TextView dateShowTextView;
	private TextView timeShowTextView;

	private String[] periods = { "其他时段", "中午", "晚上", "全天" };

	private boolean isWaimai;

	private EditText addressEditText;

	private LinearLayout addressLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arguments are read from getArguments() with no null check. isWaimai decides which
		// rows the form shows and which fields reserve() requires.
		shop = (Shop) getArguments().getSerializable("shop");
		isWaimai = getArguments().getBoolean(
				"is_waimai");
		// The user id stored in shared preferences is wrapped in a User as the lookup key, and it
		// is 0 when none is stored. initContent handles a null result.
		user = Mongo
				.findById(
						User.class,
						new User(sharedPreferences.getInt(
								"user_id", 0)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so later calls reuse it with its typed text. It
		// is first detached from its old parent, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_info_edit_new, container,
					false);

			nameEditText = (EditText) view.findViewById(R.id.name_edit);
			mobileEditText = (EditText) view.findViewById(R.id.mobile_edit);
			peopleNumEditText = (EditText) view
					.findViewById(R.id.people_num_edit);
			notesEditText = (EditText) view.findViewById(R.id.notes_edit);
			addressEditText = (EditText) view.findViewById(R.id.address_edit);
			addressLinearLayout = (LinearLayout) view.findViewById(R.id.address_layout);

			timeShowTextView = (TextView) view.findViewById(R.id.time_show);
			dateShowTextView = (TextView) view.findViewById(R.id.date_show);
			// Takeout shows the address row and hides the party-size row, and the dine-in branch
			// does the reverse. The date label and the title follow the same flag.
			if (isWaimai) {
				((TextView) view.findViewById(R.id.date_label))
						.setText(R.string.send_time);
				addressLinearLayout.setVisibility(View.VISIBLE);
				view.findViewById(R.id.people_num_layout).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.title)).setText(R.string.fill_waimai);
			} else {
				((TextView) view.findViewById(R.id.date_label))
						.setText(R.string.order_time);
				addressLinearLayout.setVisibility(View.GONE);
				view.findViewById(R.id.people_num_layout).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.title)).setText(R.string.fill_order);
			}
			
			
			// The period starts on periods[0], which periodCode turns into 0 unless the activity
			// sets another label.
			timeShowTextView.setText("其他时段");
			// Date and time picking is left to the activity. It receives this fragment, so a
			// chosen value can come back through setReserveTableTime or setReserveTableDate.
			timeShowTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity())
							.onClickReserveTableTimeLabel(ReserveInfoEditFragment.this);
				}
			});
			dateShowTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity())
							.onClickReserveTableDateLabel(ReserveInfoEditFragment.this);
				}
			});

			reserveTextView = (TextView) view.findViewById(R.id.reserve);
			reserveTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reserve();
				}
			});

			initContent(user);

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initContent(User u) {
		// With no stored user nothing is prefilled, not even the date, so reserve() keeps asking
		// for a date until one is set.
		if (u != null) {
			if (!TextUtils.isEmpty(u.getName())) {
				nameEditText.setText(u.getName());
			}
			if (!TextUtils.isEmpty(u.getMobile())) {
				mobileEditText.setText(u.getMobile());
			}
			// The date defaults to the current minute in yyyy-MM-dd HH:mm, and reserve() later
			// sends this text unchanged as order_date.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String date = sDateFormat.format(new Date());
			dateShowTextView.setText(date);
		}
	}

	private void reserve() {
		// The checks run in this order: name, mobile, party size (dine-in only), date. The first
		// empty field stops the check with a toast, and nothing is sent.
		if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_name, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(mobileEditText.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_mobile, Toast.LENGTH_SHORT)
					.show();
		} else if (!isWaimai && TextUtils.isEmpty(peopleNumEditText.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.need_people_num, Toast.LENGTH_SHORT)
			.show();
		} else if (TextUtils.isEmpty(dateShowTextView.getText().toString()
				.trim())) {
			Toast.makeText(getActivity(), R.string.need_date, Toast.LENGTH_SHORT).show();
		} else {
			((ITalkToActivity) getActivity()).showUpdateingDialog();
			String date = dateShowTextView.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token",
					sharedPreferences.getString("access_token", ""));
			// When the preferences are missing, the token is sent as an empty string and the user
			// id as "0".
			map.put("user_id", sharedPreferences.getInt("user_id", 0) + "");
			map.put("contact", nameEditText.getText().toString().trim());
			map.put("phone", mobileEditText.getText().toString().trim());
			map.put("order_date", date);
			// Takeout orders always send a party size of 1, because that field is hidden for them.
			map.put("people_count", !isWaimai ? peopleNumEditText.getText()
					.toString().trim() + "" : "1");
			map.put("order_period", periodCode(timeShowTextView.getText()
					.toString()) + "");
			map.put("iswaimai", isWaimai ? "1" : "0");
			map.put("note", notesEditText.getText().toString().trim());
			// Dine-in orders put a null value under waimai_address, which HashMap accepts.
			map.put("waimai_address", isWaimai ? addressEditText.getText().toString().trim() : null);
			YCQuery.getInstance().getShopService()
					.orderSeatInShop(shop.getId(), map, new SeatOrderCallback(this));
		}
	}
	
	/**
	 * Holds the fragment only through a WeakReference, so the pending request does not keep it
	 * reachable. If the fragment has been collected or has no activity, the result is dropped and
	 * this callback leaves the dialog open.
	 */
	static class SeatOrderCallback extends BaseCallback<YCOrder> {
	    
	    private final WeakReference<ReserveInfoEditFragment> mFragment;  
	    
	    public SeatOrderCallback(ReserveInfoEditFragment fragment) {
	        mFragment = new WeakReference<ReserveInfoEditFragment>(fragment);  
	    }
	    
	    @Override
        public void success(YCOrder response) {
	        ReserveInfoEditFragment fragment = mFragment.get();
	        if (fragment == null || fragment.getActivity() == null) {
	        	return;
	        }
	        ((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			fragment.goToFoodOrderFragment(response);
        }

        @Override
        public void failure(RestError error) {
        	ReserveInfoEditFragment fragment = mFragment.get();
        	if (fragment == null || fragment.getActivity() == null) {
        		return;
        	}
        	((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
    		Toast.makeText(fragment.getActivity(),
    				error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
	    
	}
	
	/**
	 * Passes the shop and the server's order to FoodOrderFragment under "shop" and "ycorder", then
	 * asks the activity to move from this fragment to it.
	 */
	private void goToFoodOrderFragment(YCOrder response) {
		FoodOrderFragment foodOrderFragment = new FoodOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(
				"shop",
				shop);
		bundle.putSerializable(
				"ycorder",
				response);
		foodOrderFragment.setArguments(bundle);
		((ITalkToActivity) getActivity()).directToFragment(
				this,
				foodOrderFragment);
	}

	// Maps the period label to the code sent to the server; unknown labels map to 9.
	private int periodCode(String periodText) {
		if (periods[0].equals(periodText)) {
			return 0;
		}
		if (periods[1].equals(periodText)) {
			return 1;
		}
		if (periods[2].equals(periodText)) {
			return 2;
		}
		// periods[3] has no branch of its own, so "全天" also yields 9.
		return 9;
	}

	public void setReserveTableTime(String time) {
		timeShowTextView.setText(time);
	}

	public void setReserveTableDate(String date) {
		dateShowTextView.setText(date);
	}

}
