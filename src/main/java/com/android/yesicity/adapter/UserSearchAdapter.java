package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.UserSearch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows user search results in the same user_search_item layout as plain users, reading the avatar
 * from UserSearch.getAvatar and putting the login in the nickname text.
 */
public class UserSearchAdapter extends YesicityBaseAdapter<UserSearch> {
	private Activity mContext;
	/**
	 * Same placeholder, caching and scaling as the other avatar settings; the corner radius comes
	 * from Utils.dip2px(context, 32.5f), matching UserAdapter.
	 */
	private DisplayImageOptions avatarOptions;

	public UserSearchAdapter(Activity context) {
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
	public View bindView(int position, UserSearch item, View itemView) {
		if( null == itemView ) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.user_search_item, null);
		}
		ImageView imageView = ViewHolder.get(itemView, R.id.avatar);
		// If the avatar URL is empty or fails to load, the loader shows avatar_demo, as set in
		// avatarOptions.
		ImageLoader.getInstance().displayImage(item.getAvatar(), imageView, avatarOptions);
		
		TextView nicknameTextView = ViewHolder.get(itemView, R.id.nickname_text);
		nicknameTextView.setText(item.getLogin());
		return itemView;
	}

}
