/*
 * Fills one order row with the shop's cover image and name, the order date followed by a
 * meal-period label, and a fixed status text. The row is inflated from order_item only when no
 * reusable view is passed in.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.YCOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderAdapter extends YesicityBaseAdapter<YCOrder> {

	private Activity activity;
	
	public OrderAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Labels indexed by bindView's switch: period codes 0, 1 and 2 map to the same index, and code
	 * 9 maps to index 3.
	 */
	private String[] periods = new String[]{"其他时段","中午", "晚上", "全天"};

	@Override
	public View bindView(int position, YCOrder t, View convertView) {
		if (convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_item, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.avatar);
		String cover = t.getShop().getCover().getUrl();
		ImageLoader.getInstance().displayImage(cover, imageView, YesicityApplication.shopOptions);
		
		TextView orderTextView = ViewHolder.get(convertView, R.id.order_name);
		orderTextView.setText(t.getShop().getName());
		
		TextView dateTextView = ViewHolder.get(convertView, R.id.order_date);
		String period = null;
		// Any other period code leaves period null, and the concatenation then shows the word null
		// after the date.
		switch (t.getOrderPeriod()) {
			case 0:
				period = periods[0];
				break;
			case 1:
				period = periods[1];
				break;
			case 2:
				period = periods[2];
				break;
			case 9:
				period = periods[3];
				break;
		}
		dateTextView.setText(t.getOrderDate() + " " + period);
		
		TextView stateTextView = ViewHolder.get(convertView, R.id.state);
		stateTextView.setText("等待确认");
		return convertView;
	}

}
