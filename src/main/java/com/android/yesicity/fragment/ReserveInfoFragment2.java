/*
 * Second step of the reservation wizard: takes the party size, date and period and adds them to
 * the order from the previous step. onCreate reads the shop and the partial order from the
 * arguments. onCreateView builds the form once, defaults the date to now and the period to
 * periods[0], and lets the activity pick new values through the two label clicks and the public
 * setters. The next button validates the fields, fills the order and opens ReserveInfoFragment3
 * with the shop and the order.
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
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.util.InputUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveInfoFragment2 extends BaseFragment {

	private View view;

	private Shop shop;
	private YCOrder order;
	private TextView next;
	private TextView back;
	private EditText peopleNumEditText;
	private TextView dateShowTextView;
	private TextView timeShowTextView;

	private String[] periods = { "其他时段", "中午", "晚上", "全天" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shop = (Shop) getArguments().getSerializable("shop");
		order = (YCOrder) getArguments().getSerializable("my_order");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused later, detached from its previous parent because a
		// view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.reserve_info_edit2, container, false);

			next = (TextView) view.findViewById(R.id.next_step);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Party size is checked before the date, and only the first empty field is
					// reported.
					if (TextUtils.isEmpty(peopleNumEditText.getText()
							.toString().trim())) {
						Toast.makeText(getActivity(),
								R.string.need_people_num, Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(dateShowTextView.getText()
							.toString().trim())) {
						Toast.makeText(getActivity(), R.string.need_date,
								Toast.LENGTH_SHORT).show();
					} else {
						InputUtil.hiddenKeybord(getActivity(), peopleNumEditText);
						// If the order argument is missing, the step starts from an empty order so
						// it can still continue.
						if (order == null) order = new YCOrder();
						// The trimmed text must be an integer literal that fits in an int, because
						// Integer.valueOf throws NumberFormatException otherwise.
						order.setPeopleCount(Integer.valueOf(peopleNumEditText.getText().toString().trim()));
						order.setOrderDate(dateShowTextView.getText().toString().trim());
						// The trimmed period label is turned into a code. For example, "中午" gives
						// 1 and the default "其他时段" gives 0.
						order.setOrderPeriod(toPeriodCode(timeShowTextView.getText().toString().trim()));
						ReserveInfoFragment3 rFragment3 = new ReserveInfoFragment3();
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", shop);
						bundle.putSerializable("my_order", order);
						rFragment3.setArguments(bundle);
						((ITalkToActivity) getActivity()).directToFragment(ReserveInfoFragment2.this, rFragment3);
					}
				}
			});

			back = (TextView) view.findViewById(R.id.back_step);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputUtil.hiddenKeybord(getActivity(), peopleNumEditText);
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			peopleNumEditText = (EditText) view.findViewById(R.id.people_num_edit);
			timeShowTextView = (TextView) view.findViewById(R.id.time_show);
			dateShowTextView = (TextView) view.findViewById(R.id.date_show);

			timeShowTextView.setText("其他时段");
			timeShowTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onClickReserveTableTimeLabel(ReserveInfoFragment2.this);
				}
			});
			
			dateShowTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onClickReserveTableDateLabel(ReserveInfoFragment2.this);
				}
			});

			// The default date uses yyyy-MM-dd HH:mm and is stored on the order exactly as shown,
			// trimmed.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = sDateFormat.format(new Date());
			dateShowTextView.setText(date);

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	// Maps the period label to its order code; unknown labels map to 9.
	private int toPeriodCode(String periodText) {
		if (periods[0].equals(periodText)) {
			return 0;
		}
		if (periods[1].equals(periodText)) {
			return 1;
		}
		if (periods[2].equals(periodText)) {
			return 2;
		}
		// "全天" has no branch here either, so it maps to 9 like any unknown label.
		return 9;
	}
	
	public void setReserveTableTime(String time) {
		timeShowTextView.setText(time);
	}
	
	public void setReserveTableDate(String date) {
		dateShowTextView.setText(date);
	}
}
