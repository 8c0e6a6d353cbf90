/*
 * Fills one shop search row from a list built from a ShopSearchController.SortedShopsSearch,
 * showing the cover, name, price, address and booking badges. The constructor and refresh take the
 * shops and their section indices from the same sorted object, and refresh then notifies the list
 * to redraw. Every bind sets the price text, price layout visibility, header visibility and badge
 * visibility, because a reused row keeps whatever its previous item left.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.controller.ShopSearchController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.ShopSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopSearchAdapter extends YesicityBaseAdapter<ShopSearch>{

    private Activity mContext;
    private int[] sectionIndices;
    
    public ShopSearchAdapter(Activity context, ShopSearchController.SortedShopsSearch sortedShops){
    	mContext = context;
    	sectionIndices = sortedShops.getSectionIndices();
    	addAll(sortedShops.getShops());
    }
    
    /**
     * The list is cleared and refilled and the indices are replaced before notifyDataSetChanged,
     * so a redraw never pairs new shops with old indices.
     */
    public void refresh(ShopSearchController.SortedShopsSearch sortedShops) {
    	clearNow();
    	addAll(sortedShops.getShops());
    	this.sectionIndices = sortedShops.getSectionIndices();
    	this.notifyDataSetChanged();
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
        // A price of 0 gives empty text and a hidden price layout; 38 gives ￥38 with the layout
        // shown.
        String price = item.getPrice() == 0 ? "" : "￥" + String.valueOf(item.getPrice());
        priceTextView.setText(price);
        
        View priceLayuot = ViewHolder.get(convertView, R.id.price_layout);
        if (item.getPrice() == 0) {
        	priceLayuot.setVisibility(View.GONE);
        } else {
        	priceLayuot.setVisibility(View.VISIBLE);
        }
        
        // section becomes the index of the first entry equal to position, or stays 0 when no
        // section starts here. With indices {0, 4, 9}, position 4 gives 1 and position 5 gives 0.
        int section = 0;
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position == sectionIndices[i]) {
                section = i;
                break;
            }
        }
        
        final TextView addrTextView = ViewHolder.get(convertView, R.id.shop_address);
        addrTextView.setText(item.getAddress());

        final TextView sectionHeader = ViewHolder.get(convertView, R.id.header_text);
        sectionHeader.setVisibility(View.GONE);
        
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
