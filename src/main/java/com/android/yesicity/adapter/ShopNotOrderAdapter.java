/*
 * Fills one shop search result row in the shop_item_header layout, showing the cover image, name,
 * price, address and a star rating image. The price is blanked when it is 0 rather than hiding its
 * layout. The rating drawable is looked up by name through Utils.getResource. The section header
 * in the layout is hidden on every bind.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.ShopSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopNotOrderAdapter extends YesicityBaseAdapter<ShopSearch> {

	private Activity mContext;
	
	public ShopNotOrderAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public View bindView(int position, ShopSearch item, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_header, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.shop_cover);
		String url = item.getCoverUrl();
		ImageLoader.getInstance().displayImage(url, imageView, YesicityApplication.shopOptions);
		
		TextView nameTextView = ViewHolder.get(convertView, R.id.shop_name);
		nameTextView.setText(item.getName());
		
		
		TextView priceTextView = ViewHolder.get(convertView, R.id.shop_price);
		// A price of 0 shows as empty text; otherwise the yuan sign is prefixed, so 38 becomes
		// ￥38.
		String price = item.getPrice() == 0 ? "" : "￥" + String.valueOf(item.getPrice());
		priceTextView.setText(price);
		
		TextView addrTextView = ViewHolder.get(convertView, R.id.shop_address);
		addrTextView.setText(item.getAddress());

        ImageView rateImage = ViewHolder.get(convertView, R.id.points_imageview);
        // The rating picks a drawable by name: rate rounded down to a half star, times 10. For
        // example, 4.5 gives "stars45" and 3.96 gives "stars35". A drawable must exist for every
        // value a rate can produce.
        rateImage.setImageResource(Utils.getResource(mContext, "drawable", "stars" + (int)(item.getReviewRate()*2) * 5));
        
        // Hidden on each bind, so a reused row never shows a header.
        final TextView sectionHeader = ViewHolder.get(convertView, R.id.header_text);
        sectionHeader.setVisibility(View.GONE);

        return convertView;
	}

}
