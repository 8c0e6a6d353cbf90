/*
 * Third step of the reservation wizard: asks whether the order is takeout and, if it is, for a
 * delivery address, then passes the order on. onCreate reads the shop and the partial order from
 * the arguments. The checkbox shows or hides the address row. The next button records the takeout
 * choice on the order and opens ReserveInfoFragment4 with the shop and the order.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.util.InputUtil;

public class ReserveInfoFragment3 extends BaseFragment {

	private View view;

	private Shop shop;
	private YCOrder order;
	private TextView next;
	private TextView back;
	private EditText addressEditText;
	private LinearLayout addressLinearLayout;
	private CheckBox isTakeoutCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shop = (Shop) getArguments().getSerializable("shop");
		order = (YCOrder) getArguments().getSerializable("my_order");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_info_edit3, container,
					false);

			next = (TextView) view.findViewById(R.id.next_step);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before validation, so it also closes when the address
					// turns out to be missing.
					InputUtil.hiddenKeybord(getActivity(), addressEditText);
					
					// If the order argument is missing, an empty order is used, so this step can
					// still continue.
					if (order == null) order = new YCOrder();
					// A checked box needs a non-empty trimmed address, or else a toast is shown
					// and the step does not advance. An unchecked box clears both takeout fields,
					// so an address typed earlier is not kept.
					if (isTakeoutCheckBox.isChecked()) {
						if (TextUtils.isEmpty(addressEditText.getText()
								.toString().trim())) {
							Toast.makeText(getActivity(), R.string.need_address,
									Toast.LENGTH_SHORT).show();
							return;
						}
						order.setWaimai(true);
						order.setWaimaiAddress(addressEditText.getText().toString().trim());
					} else {
						order.setWaimai(false);
						order.setWaimaiAddress(null);
					}
					ReserveInfoFragment4 rFragment4 = new ReserveInfoFragment4();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shop);
					bundle.putSerializable("my_order", order);
					rFragment4.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ReserveInfoFragment3.this, rFragment4);
				}
			});

			back = (TextView) view.findViewById(R.id.back_step);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputUtil.hiddenKeybord(getActivity(), addressEditText);
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			addressEditText = (EditText) view.findViewById(R.id.address_edit);
			isTakeoutCheckBox = (CheckBox) view.findViewById(R.id.is_takeout);
			// This listener uses addressLinearLayout, which is assigned just below. It runs only
			// on a later change of the box, and by then the field is set.
			isTakeoutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						addressLinearLayout.setVisibility(View.VISIBLE);
					} else {
						addressLinearLayout.setVisibility(View.GONE);
					}
					
				}
			});
			addressLinearLayout = (LinearLayout) view.findViewById(R.id.address_layout);
			// The address row starts hidden and appears only after the box changes to checked.
			addressLinearLayout.setVisibility(View.GONE);

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
}
