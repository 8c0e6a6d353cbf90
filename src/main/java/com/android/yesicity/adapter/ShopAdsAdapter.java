/*
 * Fills one ad row with a single image. The view is inflated from shop_adds_item only when none is
 * passed in for reuse, and the ad's getIamge() value goes to the shared image loader with the shop
 * display options.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Ad;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopAdsAdapter extends YesicityBaseAdapter<Ad>{

	private LayoutInflater layoutInflater;
	
	public ShopAdsAdapter(Activity activity) {
		layoutInflater = LayoutInflater.from(activity);
	}
	
	
	@Override
	public View bindView(int position, Ad t, View convertView) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_adds_item, null);
		}
		ImageView coverImageView = ViewHolder.get(convertView, R.id.pic);
		
		ImageLoader.getInstance().displayImage(t.getIamge(), coverImageView, YesicityApplication.shopOptions);
		return convertView;
	}

}
