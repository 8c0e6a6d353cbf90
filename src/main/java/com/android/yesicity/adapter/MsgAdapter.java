/*
 * Renders a chat thread in which each row layout holds both a received side and a sent side.
 * bindView shows only one side, chosen by whether the sender's id equals the user id read from
 * shared preferences when the adapter was built. It then loads the sender's avatar with rounded
 * corners into that side and shows the message body as HTML with inline images.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Message;
import com.android.yesicity.texthtmlspan.HtmlImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MsgAdapter extends YesicityBaseAdapter<Message> {
	private static final String TAG = "MsgAdapter";

	private Activity mContext;
	private SharedPreferences sharedPreferences;

	/**
	 * Read once in the constructor from "user_id", defaulting to 0, so a later change in the
	 * stored id is not seen by this adapter.
	 */
	private int mySelfId;

	private DisplayImageOptions avatarOptions;

	public MsgAdapter(Activity context) {
		
		mContext = context;
		sharedPreferences = ((YesicityApplication) mContext.getApplication()).sharedPreferences;
		mySelfId = sharedPreferences.getInt("user_id", 0);
		
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and corners are rounded with a 25dp radius.
		avatarOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.avatar_demo)
		.showImageForEmptyUri(R.drawable.avatar_demo)			
		.showImageOnFail(R.drawable.avatar_demo)
		.cacheInMemory(true)
		.cacheOnDisc(true)			
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(mContext, 25)))
		.build();
	}

	@Override
	public View bindView(int position, Message t, View convertView) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item, null);
		}

		LinearLayout receiveLayout = ViewHolder.get(convertView, R.id.receive_layout);
		LinearLayout sendLayout = ViewHolder.get(convertView, R.id.send_layout);
		ImageView iv=null;
		TextView tv = null;
		// Messages from the stored user id go on the send side and all others on the receive side.
		if(t.getSender().getId()==mySelfId){
			//send
			receiveLayout.setVisibility(View.GONE);
			sendLayout.setVisibility(View.VISIBLE);		
			iv = ViewHolder.get(convertView, R.id.to_avatar);
			tv = ViewHolder.get(convertView, R.id.to_text);
		} else {
			//receive
			receiveLayout.setVisibility(View.VISIBLE);
			sendLayout.setVisibility(View.GONE);
			iv = ViewHolder.get(convertView, R.id.from_avatar);
			tv = ViewHolder.get(convertView, R.id.from_text);
		}
	
		ImageLoader.getInstance().displayImage(t.getSender().getAvatarUrl(), iv, avatarOptions);
		if(t.getBody()==null){
			// Cleared so a recycled row does not keep the previous message's text.
			tv.setText("");
		} else {			
			Drawable defaultDrawable = mContext.getResources().getDrawable(R.drawable.blank);			
			HtmlImageGetter imgGetter = new HtmlImageGetter(tv, "/yesicity", defaultDrawable, 2);
			// img tags in the body are resolved through imgGetter, with the blank drawable passed
			// as its default. With a null tag handler, tags that Html does not support are
			// dropped.
			Spanned sp = Html.fromHtml(t.getBody(), imgGetter, null);
			tv.setText(sp);	
		}			
		// Logs the body and creation time on every bind.
		Log.d(TAG,t.getBody()+" "+t.getCreatedAt());
		return convertView;
	}


}
