/*
 * Fills one shop row from a list built from a ShopController.SortedShops, showing the cover image,
 * name, price, address and booking badges. The constructor and refresh both load the shops and
 * their section indices from the same sorted object, and refresh then notifies the list to redraw.
 * Each bind hides the section header and sets price and badge visibility in both branches, because
 * a reused row keeps the visibility its previous item left.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.controller.ShopController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Shop;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopAdapter extends YesicityBaseAdapter<Shop>{

    private Activity mContext;
    private int[] sectionIndices;
    
    public ShopAdapter(Activity context, ShopController.SortedShops sortedShops){
    	mContext = context;
    	sectionIndices = sortedShops.getSectionIndices();
    	addAll(sortedShops.getShops());
    }
    
    /**
     * The list is cleared and refilled and the indices are swapped before notifyDataSetChanged
     * runs last, so the redraw sees the new shops and indices together.
     */
    public void refresh(ShopController.SortedShops sortedShops) {
    	clearNow();
    	addAll(sortedShops.getShops());
    	this.sectionIndices = sortedShops.getSectionIndices();
    	this.notifyDataSetChanged();
    }

    @Override
    public View bindView(int position, Shop item, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_header, null);
        }
        ImageView imageView = ViewHolder.get(convertView, R.id.shop_cover);
        String url = item.getCoverUrl();
        ImageLoader.getInstance().displayImage(url, imageView, YesicityApplication.shopOptions);
        
        TextView nameTextView = ViewHolder.get(convertView, R.id.shop_name);
        nameTextView.setText(item.getName());
        
        
        TextView priceTextView = ViewHolder.get(convertView, R.id.shop_price);
        View price_layout = ViewHolder.get(convertView, R.id.price_layout);
        // A price of 0 hides the whole price layout; for example, 25 shows 25元.
        if (item.getPrice() == 0) {
        	price_layout.setVisibility(View.GONE);
        } else {
        	price_layout.setVisibility(View.VISIBLE);
        	priceTextView.setText(String.valueOf(item.getPrice()) + "元");
        }
        
        
        TextView addrTextView = ViewHolder.get(convertView, R.id.shop_address);
        addrTextView.setText(item.getAddress());

        final TextView sectionHeader = ViewHolder.get(convertView, R.id.header_text);
        sectionHeader.setVisibility(View.GONE);
        
        // Both badges appear only when seat ordering is opened and the shop has a seat. Either
        // flag being false hides both.
        if (item.isSeatOrderOpened() && item.isHasSeat()) {
        	ViewHolder.get(convertView, R.id.can_book).setVisibility(View.VISIBLE);
        	ViewHolder.get(convertView, R.id.can_waimai).setVisibility(View.VISIBLE);
        } else {
        	ViewHolder.get(convertView, R.id.can_book).setVisibility(View.GONE);
        	ViewHolder.get(convertView, R.id.can_waimai).setVisibility(View.GONE);
        }

        return convertView;
    }
}
