/*
 * Shows users as user_search_item rows, each with a rounded avatar loaded from the user's avatar
 * URL and the login as the nickname text.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class UserAdapter extends YesicityBaseAdapter<User> {
	private Activity mContext;
	/**
	 * Uses the same placeholder, caching and scaling as the other avatar settings, but the corner
	 * radius comes from Utils.dip2px(context, 32.5f) rather than from 30.
	 */
	private DisplayImageOptions avatarOptions;

	public UserAdapter(Activity context) {
		this.mContext = context;
		avatarOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.avatar_demo).showImageForEmptyUri(R.drawable.avatar_demo)
        .showImageOnFail(R.drawable.avatar_demo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new RoundedBitmapDisplayer(Utils.dip2px(context, 32.5f)))
        .build();
	}

	@Override
	public View bindView(int position, User item, View itemView) {
		// Inflates only when no view is passed in. Both the avatar and the nickname are
		// overwritten on every bind, so nothing from a previous user remains on a reused row.
		if( null == itemView ) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.user_search_item, null);
		}
		ImageView imageView = ViewHolder.get(itemView, R.id.avatar);
		ImageLoader.getInstance().displayImage(item.getAvatarUrl(), imageView, avatarOptions);
		
		TextView nicknameTextView = ViewHolder.get(itemView, R.id.nickname_text);
		nicknameTextView.setText(item.getLogin());
		return itemView;
	}

}
