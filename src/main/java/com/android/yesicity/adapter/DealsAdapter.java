/*
 * Binds deals into rows showing the title, an interval string, the sold count, a struck-through
 * original price, the price and a cover image. Views are found with findViewById on every bind,
 * not through ViewHolder.get.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Deal;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DealsAdapter extends YesicityBaseAdapter<Deal> {

	public DealsAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	private Activity mContext;

	@Override
	public View bindView(int position, Deal t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.deal_item, null);
		}
		TextView dealNameTextView = (TextView) convertView.findViewById(R.id.deal_name);
		dealNameTextView.setText(t.getTitle());
		TextView deal_expires_time = (TextView) convertView.findViewById(R.id.deal_expires_time);
		// The text in this view comes from the creation time passed through Utils.getIntervalTime.
		String dateStr = Utils.getIntervalTime(t.getCreated_at());
		deal_expires_time.setText(dateStr);
		TextView fake_sold_count = (TextView) convertView.findViewById(R.id.fake_sold_count);
		fake_sold_count.setText(t.getFake_sold_count() + " 已购买");
		TextView origin_price = (TextView) convertView.findViewById(R.id.origin_price);
		origin_price.setText("原价￥" + t.getOrigin_price());
		// setFlags overwrites every paint flag, so anti-aliasing is re-enabled after it; both run
		// on each bind, so recycled rows look the same.
		origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		origin_price.getPaint().setAntiAlias(true);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		price.setText("￥" + t.getPrice());
		ImageView coverImageView = (ImageView) convertView.findViewById(R.id.cover);
		// The deal must carry a cover, since its URL is read without a check.
		ImageLoader.getInstance().displayImage(t.getCover().getUrl(), coverImageView, YesicityApplication.shopOptions);
		return convertView;
	}
}
