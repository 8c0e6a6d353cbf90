/*
 * Binds item search results into rows that show an image, a price and a name, reusing a recycled
 * row when one is given.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.YCItemSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 商品搜索adapter
 * */
public class ItemsSearchAdapter extends YesicityBaseAdapter<YCItemSearch> {
	private Activity mContext;
	
	public ItemsSearchAdapter(Activity context) {
		mContext = context;	
	}
	@Override
	public View bindView(int position, YCItemSearch t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_item, null);
		}
		ImageView cover = ViewHolder.get(convertView, R.id.cover);
		ImageLoader.getInstance().displayImage(t.getImage(), cover,YesicityApplication.shopOptions);
		TextView price = ViewHolder.get(convertView, R.id.price);
		// A price equal to the placeholder string shows the fixed label; any other price is shown
		// after ￥.
		if(t.getPrice().equals("暂未定价")){
			price.setText("￥面议");
		}else{
			price.setText("￥"+t.getPrice());
		}
		
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(t.getName());
		return convertView;
	}
}
