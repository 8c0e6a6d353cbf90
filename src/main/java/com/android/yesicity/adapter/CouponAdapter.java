/*
 * Binds coupons into rows showing a cover image, full name, validity range, struck-through
 * original price, current price and discount. Every text is built by plain concatenation, so a
 * null getter result shows as "null".
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Coupon;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CouponAdapter extends YesicityBaseAdapter<Coupon>{

	public CouponAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	private Activity mContext;
	
	@Override
	public View bindView(int position, Coupon t, View convertView) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_item, null);
		}
		ImageView imageCover = ViewHolder.get(convertView, R.id.cover);
		ImageLoader.getInstance().displayImage(t.getCoverUrl(), imageCover, YesicityApplication.shopOptions);
		TextView fullName = ViewHolder.get(convertView, R.id.name);
		fullName.setText(t.getFullName());
		TextView time = ViewHolder.get(convertView, R.id.time);
		// The start and end values are joined by 到 with no spaces.
		time.setText(t.getFrom()+"到"+t.getTo());
		TextView origin = ViewHolder.get(convertView, R.id.origin_price);
		origin.setText("￥"+t.getOriginPrice());
		// setFlags replaces all paint flags with the strike-through flag alone, which is why
		// anti-aliasing is switched back on in the next line.
		origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		origin.getPaint().setAntiAlias(true);
		
		TextView price = ViewHolder.get(convertView, R.id.price);
		price.setText("￥"+t.getPrice());
		TextView discount= ViewHolder.get(convertView, R.id.discount);
		// The discount is followed by 折, so a discount of 8 displays as "8折".
		discount.setText(t.getDiscount()+"折");
		return convertView;
	}

}
