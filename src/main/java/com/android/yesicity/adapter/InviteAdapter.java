/*
 * Lists phone contacts with a labelled name, a number and an invite button. Tapping the button
 * opens an SMS compose screen addressed to that contact's number, with a fixed invitation text
 * filled in as the body.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.Contact;

public class InviteAdapter extends YesicityBaseAdapter<Contact> {
	private Activity mContext;
	
	public InviteAdapter(Activity context) {
		this.mContext=context;
	}
	
	@Override
	public View bindView(int position, Contact t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.contact_name);
		name.setText("通讯录："+t.getName());
		
		TextView phoneNumber = ViewHolder.get(convertView, R.id.phone_number);
		phoneNumber.setText(t.getPhone_number());
		
		Button btnButton = ViewHolder.get(convertView, R.id.invite);
		// A new listener that captures this row's contact replaces the one a recycled row carried,
		// so the button always invites the contact the row now shows.
		btnButton.setOnClickListener(new onBtnOnclickListner(t));
		return convertView;
	}
	class onBtnOnclickListner implements View.OnClickListener {
		private Contact contact;
		public onBtnOnclickListner(Contact contact) {
			this.contact = contact;
		}
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with an smsto: URI asks a messaging app to open a draft to that
			// number; the sms_body extra fills in the text.
			Intent sms_intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+ contact.getPhone_number()));
			sms_intent.putExtra("sms_body","邀请您加入示例网,在http://www.app-site.example/special/get_app 可以下载最新版本app");
			mContext.startActivity(sms_intent);
		}
	}
	
	

}
