/*
 * Binds menu items into rows with a cover image, a name, a price prefixed by the yuan sign, and a
 * count, reusing rows through convertView and ViewHolder.get.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.YCMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AfterOrderFoodAdapter extends YesicityBaseAdapter<YCMenu> {
	private Activity activity;

	public AfterOrderFoodAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View bindView(int position, YCMenu t, View convertView) {
		if (convertView == null) {
			// Inflated only when the list has no recycled row to hand over.
			convertView = LayoutInflater.from(activity).inflate(R.layout.after_food_order_item, null);
		}
		ImageView coverImageView = ViewHolder.get(convertView, R.id.food_cover);
		ImageLoader.getInstance().displayImage(t.getCover().getUrl(), coverImageView, YesicityApplication.shopOptions);
		TextView nameTextView = ViewHolder.get(convertView, R.id.food_name);
		nameTextView.setText(t.getName());
		TextView priceTextView = ViewHolder.get(convertView, R.id.price);
		priceTextView.setText("￥" + t.getPrice());
		TextView foodCountTextView = ViewHolder.get(convertView, R.id.food_count);
		// The count shows 1 regardless of the item.
		foodCountTextView.setText("1");
		return convertView;
	}

}
