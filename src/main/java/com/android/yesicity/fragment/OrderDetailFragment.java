/*
 * Shows one seat order, first from the YCOrder passed under the "ycorder" argument and then from a
 * fresh server copy. onCreate reads the argument, and onCreateView fills id, date with period
 * label, people count, creation date and, if present, shop name, address and cover. It then
 * requests the order detail by id. When the response arrives, the order field is replaced and
 * refreshView fills contact, note and shop fields from it. The view is built once and reused, and
 * is detached from any old parent on re-creation.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class OrderDetailFragment extends BaseFragment {
	private View root;
	private YCOrder order;
	private TextView orderIdTextView;
	private TextView ordererTextView;
	private TextView orderDateTextView;
	private TextView amountTextView;
	private ImageView coverImageView;
	private TextView createDateTextView;
	private TextView nameTextView;
	private TextView addressTextView;
	private ImageView navBackImageView;
	private TextView notesTextView;
	/**
	 * Labels picked by getPeriodString: codes 0, 1 and 2 map to the first three entries, and code
	 * 9 maps to the fourth.
	 */
	private String[] periods = { "其他时段", "中午", "晚上", "全天" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the order is set before any view code reads it.
		order = (YCOrder) getArguments().getSerializable("ycorder");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.order_detail, container, false);
			navBackImageView = (ImageView) root.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			coverImageView = (ImageView) root.findViewById(R.id.cover);
			orderIdTextView = (TextView) root.findViewById(R.id.order_id);
			orderIdTextView.setText("订单号：" + order.getId());
			ordererTextView = (TextView) root.findViewById(R.id.booker);
			orderDateTextView = (TextView) root.findViewById(R.id.order_date);
			orderDateTextView.setText("" + order.getOrderDate() + " "
					+ getPeriodString(order.getOrderPeriod()));
			amountTextView = (TextView) root.findViewById(R.id.amount);
			amountTextView.setText("" + order.getPeopleCount() + "人");
			createDateTextView = (TextView) root.findViewById(R.id.create_date);
			createDateTextView.setText(order.getCreatedAt());
			notesTextView = (TextView) root.findViewById(R.id.notes);
			nameTextView = (TextView) root.findViewById(R.id.shop_name_text);
			addressTextView = (TextView) root.findViewById(R.id.address);
			// The shop fields and cover are filled here only when the passed order carries a shop;
			// contact and notes wait for the detail response.
			if (order.getShop() != null) {
				nameTextView.setText(order.getShop().getName());
				addressTextView.setText(order.getShop().getAddress());
				ImageLoader.getInstance().displayImage(
						order.getShop().getCover().getUrl(), coverImageView);
			}
			// The detail request uses the id from the argument order.
			YCQuery.getInstance()
					.getShopService()
					.getSeatOrderDetail(order.getId(),
							new GetOrderDetailCallback(this));
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * The switch is not an index lookup, because code 9 selects the fourth label; any code other
	 * than 0, 1, 2 or 9 returns null.
	 */
	private String getPeriodString(int period) {
		String orderPeriod = null;
		switch (period) {
		case 0:
			orderPeriod = periods[0];
			break;
		case 1:
			orderPeriod = periods[1];
			break;
		case 2:
			orderPeriod = periods[2];
			break;
		case 9:
			orderPeriod = periods[3];
			break;
		}
		return orderPeriod;
	}

	/**
	 * Refreshes only contact, note and the shop fields; the id, date, amount and creation texts
	 * set in onCreateView stay as they were.
	 */
	private void refreshView() {
		notesTextView.setText(order.getNote());
		ordererTextView.setText(order.getContact());
		nameTextView.setText(order.getShop().getName());
		addressTextView.setText(order.getShop().getAddress());
		ImageLoader.getInstance().displayImage(
				order.getShop().getCover().getUrl(), coverImageView);
	}

	static class GetOrderDetailCallback extends BaseCallback<YCOrder> {
		private final WeakReference<OrderDetailFragment> mFragment;

		public GetOrderDetailCallback(OrderDetailFragment fragment) {
			mFragment = new WeakReference<OrderDetailFragment>(fragment);
		}

		@Override
		public void success(YCOrder order) {
			// The server copy replaces the argument order, so refreshView reads the fetched data.
			mFragment.get().order = order;
			mFragment.get().refreshView();
		}

		@Override
		public void failure(RestError restError) {
			Toast.makeText(mFragment.get().getActivity(),
					restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
