/*
 * Binds orders into rows that show a cover, a title, SKU info, a status text, a total fee, an
 * express fee and an item count. Orders in "confirm" status get a tappable status that asks the
 * host activity to move from the owning fragment to a ReplyShopFragment for that order.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.fragment.ReplyShopFragment;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.ItemOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单列表adapter
 * 
 */
public class ItemOrderAdapter extends YesicityBaseAdapter<ItemOrder> {
	private Activity mContext;
	/**
	 * Passed as the source fragment to directToFragment when the status is tapped.
	 */
	private Fragment mFragment;

	public ItemOrderAdapter(Activity context,Fragment frag) {
		mContext = context;
		mFragment = frag;
	}

	@Override
	public View bindView(int position, final ItemOrder t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_item, null);
		}

		ImageView cover = ViewHolder.get(convertView, R.id.cover);
		ImageLoader.getInstance().displayImage(t.getCover(), cover,YesicityApplication.shopOptions);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(t.getTitle());
		TextView sku_info = ViewHolder.get(convertView, R.id.sku_info);
		sku_info.setText(t.getSkuInfo());
		TextView status = ViewHolder.get(convertView, R.id.status);
		// The text shown comes from getStatusSent, while the click branch below tests the raw
		// getStatus value.
		status.setText(t.getStatusSent());
		
		// Only orders whose status is "confirm" get a click handler on the status text. It opens
		// ReplyShopFragment with the order id and type 1. Other orders clear the handler that a
		// recycled row may still carry.
		if("confirm".equals(t.getStatus())){
			status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ReplyShopFragment replyShopFragment = new ReplyShopFragment();			            
					Bundle bundle = new Bundle();
					// ReplyShopFragment reads these argument keys: "id" holds the order id and
					// "type" is fixed at 1 for orders.
					bundle.putLong("id", t.getId());
					bundle.putInt("type", 1);
					replyShopFragment.setArguments(bundle);
					((ITalkToActivity) mContext).directToFragment(mFragment, replyShopFragment);
				}
			});
		} else {
			status.setOnClickListener(null);
		}
		TextView total_fee = ViewHolder.get(convertView, R.id.total_fee);
		total_fee.setText("￥"+t.getTotalFee());
		TextView express_fee = ViewHolder.get(convertView, R.id.express_fee);
		// Only the express name "EXPRESS" gets a label; any other name leaves it empty, so name
		// "EMS" with fee 10 shows "(含:10)".
		String expressName = "";
		if("EXPRESS".equals(t.getExpressName())){
			expressName = "快递";
		}
		express_fee.setText("(含"+expressName+":"+t.getExpressFee()+")");
		
		TextView count = ViewHolder.get(convertView, R.id.count);
		count.setText("数量:"+t.getCount()+"件");
		return convertView;

	}
}
