/*
 * First step of a reservation wizard: collects the contact name and mobile number, prefilled from
 * the stored user, and passes them on. onCreate reads the shop argument and loads the user by the
 * id in shared preferences. The next button validates both fields, hides the keyboard, puts the
 * values into a fresh YCOrder and opens ReserveInfoFragment2 with the shop and that order. The
 * back button hides the keyboard and leaves navigation to the activity.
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

import com.android.yesicity.R;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Mongo;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.util.InputUtil;

public class ReserveInfoFragment1 extends BaseFragment {

	private View view;

	private Shop shop;
	private YCOrder order;
	private User user;
	private TextView next;
	private TextView back;
	private EditText nameEditText;
	private EditText mobileEditText;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shop = (Shop) getArguments().getSerializable("shop");
		user = Mongo.findById(User.class,
				new User(sharedPreferences.getInt("user_id", 0)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused on later calls. It is first detached from its old
		// parent, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_info_edit1, container,
					false);

			next = (TextView) view.findViewById(R.id.next_step);
			// These handlers read nameEditText and mobileEditText only when clicked. Both fields
			// are assigned further down, before any click can arrive, so setting the listeners
			// first still works.
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(nameEditText.getText().toString()
							.trim())) {
						Toast.makeText(getActivity(), R.string.need_name,
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(mobileEditText.getText()
							.toString().trim())) {
						Toast.makeText(getActivity(), R.string.need_mobile,
								Toast.LENGTH_SHORT).show();
					} else {
						InputUtil.hiddenKeybord(getActivity(), nameEditText);
						InputUtil.hiddenKeybord(getActivity(), mobileEditText);
						// Each successful tap builds a new order that holds only the contact and
						// phone, and later steps fill in the rest.
						order = new YCOrder();
						order.setContact(nameEditText.getText().toString().trim());
						order.setPhone(mobileEditText.getText().toString()
								.trim());
						ReserveInfoFragment2 rFragment2 = new ReserveInfoFragment2();
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", shop);
						bundle.putSerializable("my_order", order);
						rFragment2.setArguments(bundle);
						((ITalkToActivity) getActivity()).directToFragment(ReserveInfoFragment1.this, rFragment2);
					}
				}
			});

			back = (TextView) view.findViewById(R.id.back_step);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputUtil.hiddenKeybord(getActivity(), nameEditText);
					InputUtil.hiddenKeybord(getActivity(), mobileEditText);
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			nameEditText = (EditText) view.findViewById(R.id.name_edit);
			mobileEditText = (EditText) view.findViewById(R.id.mobile_edit);

			initContent(user);

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initContent(User userInfo) {
		// A field stays empty when no user is stored or when the stored value is empty.
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getName())) nameEditText.setText(userInfo.getName());
			if (!TextUtils.isEmpty(userInfo.getMobile())) mobileEditText.setText(userInfo.getMobile());
		}
	}
}
