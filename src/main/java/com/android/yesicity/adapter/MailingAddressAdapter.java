/*
 * Lists mailing addresses with a labelled name, phone, address and postcode. In choose mode, the
 * row at selectedPosition is drawn in the deep text color and all other rows in the disabled
 * color. Outside choose mode, every row uses the disabled color. The setters do not notify the
 * list, so a caller must refresh the list after changing the mode or the selection before rows
 * repaint.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.MailingAddress;

/*
 * mailing address adapter
 * */
public class MailingAddressAdapter extends YesicityBaseAdapter<MailingAddress> {
	private Activity activity;	
	
	private boolean isChooseMode;	
	/**
	 * Defaults to 0, so turning on choose mode highlights the first row until another position is
	 * set.
	 */
	private int selectedPosition;
	
	public boolean isChooseMode() {
		return isChooseMode;
	}
	public void setChooseMode(boolean isChooseMode) {
		this.isChooseMode = isChooseMode;
	}
	public int getSelectedPosition() {
		return selectedPosition;
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	public MailingAddressAdapter(Activity context) {
		activity = context;		
	}

	@Override
	public View bindView(int position, MailingAddress t, View convertView) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.address_item, null);
		}
		
		TextView nameTextView = ViewHolder.get(convertView, R.id.name);
		TextView phoneTextView = ViewHolder.get(convertView, R.id.phone);
		TextView addressTextView = ViewHolder.get(convertView, R.id.address);
		TextView postcodeTextView = ViewHolder.get(convertView, R.id.postcode);
		
		nameTextView.setText("收货人："+t.getName());
		
		phoneTextView.setText("电话："+t.getMobile());		
		addressTextView.setText("收货地址:"+t.getAddress());		
		postcodeTextView.setText("邮政编码："+t.getPostcode());
		
		int col = activity.getResources().getColor(R.color.text_disable_color);		
		
		// The color is set on every bind because rows are recycled. For example, in choose mode
		// with selection 2, row 2 is deep and rows 0, 1 and 3 are disabled.
		if(isChooseMode && selectedPosition==position){
			col = activity.getResources().getColor(R.color.text_deep_color);
		} else {
			col = activity.getResources().getColor(R.color.text_disable_color);
		}
		nameTextView.setTextColor(col);
		phoneTextView.setTextColor(col);
		addressTextView.setTextColor(col);
		postcodeTextView.setTextColor(col);
		
		return convertView;
	}
	
}
