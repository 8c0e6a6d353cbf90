/*
 * Lists users with round avatars and login names. It can be built from a
 * UserController.SortedUsers, which supplies both the users and their section indices, or built
 * empty and filled later through refresh. refresh clears the data, refills it, stores the new
 * indices and notifies the list once. bindView hides the header text in every row.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.controller.UserController;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FollowAndFanAdapter extends YesicityBaseAdapter<User> {

	public FollowAndFanAdapter(Activity context, UserController.SortedUsers sortedUsers) {
		super();
		mContext = context;
		// Avatar corner radius of 32.5 dp, converted to pixels.
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar_demo)
				.showImageForEmptyUri(R.drawable.avatar_demo).showImageOnFail(R.drawable.avatar_demo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(mContext, 32.5f))).build();
		// The indices come from the same SortedUsers as the users, so they stay in step with the
		// list contents.
		sectionIndices = sortedUsers.getSectionIndices();
		addAll(sortedUsers.getUsers());
	}

	private int[] sectionIndices;
	private Activity mContext;

	/**
	 * Leaves sectionIndices null and the list empty until refresh is called.
	 */
	public FollowAndFanAdapter(Activity context) {
		super();
		mContext = context;
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar_demo)
				.showImageForEmptyUri(R.drawable.avatar_demo).showImageOnFail(R.drawable.avatar_demo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(mContext, 32.5f))).build();
	}

	private DisplayImageOptions avatarOptions;

	public void refresh(UserController.SortedUsers sortedUsers) {
		// The old data is cleared first, so the new users replace the previous ones instead of
		// being appended.
		clearNow();
		addAll(sortedUsers.getUsers());
		sectionIndices = sortedUsers.getSectionIndices();
		// Notified once, after both the users and the indices have changed.
		notifyDataSetChanged();
	}

	@Override
	public View bindView(int position, User t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_withheader_item, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.avatar);
		ImageLoader.getInstance().displayImage(t.getAvatarUrl(), imageView, avatarOptions);
		TextView nicknameTextView = ViewHolder.get(convertView, R.id.nickname_text);
		nicknameTextView.setText(t.getLogin());
		TextView headerTextView = ViewHolder.get(convertView, R.id.header_text);
		// Hidden on every bind, reused rows included.
		headerTextView.setVisibility(View.GONE);
		return convertView;
	}

}
