/*
 * Shows comments as a chat-style list. Comments by the signed-in user, whose id is read from
 * shared preferences under "user_id", use the right-hand layout with white text; all others use
 * the left-hand layout with black text. The view type from getItemViewType drives both the layout
 * chosen at inflation and the text colour, so a recycled row always matches its side. Avatars load
 * as rounded images, with the same placeholder used while loading, for an empty URI and on
 * failure.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CommentAdapter extends YesicityBaseAdapter<Comment> {
	private int myId;
	private Activity mContext;
	private DisplayImageOptions avatarOptions;

	public CommentAdapter(Activity context) {
		super();
		mContext = context;
		YesicityApplication app = (YesicityApplication) context.getApplication();
		// A missing key yields 0, in which case only comments whose user id is 0 take the
		// right-hand layout.
		myId = app.sharedPreferences.getInt("user_id", 0);
		// Corner radius of 30 dp, converted to pixels for the current screen density.
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar_demo)
				.showImageForEmptyUri(R.drawable.avatar_demo).showImageOnFail(R.drawable.avatar_demo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(mContext, 30))).build();
	}

	@Override
	public int getViewTypeCount() {
		// Two types, 0 for others and 1 for the user's own, give the list separate recycle pools,
		// so a left-hand row is never handed to a right-hand item.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item or an item with a null user falls to type 0.
		return getItem(position) != null && getItem(position).getUser() != null
				&& myId == getItem(position).getUser().getId() ? 1 : 0;
	}

	@Override
	public View bindView(int position, Comment t, View convertView) {
		if (convertView == null) {
			// Choosing the layout at inflation is enough, because the list passes only a
			// convertView of the same view type.
			if (getItemViewType(position) == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_right, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_left, null);
			}
		}

		ImageView imageView = ViewHolder.get(convertView, R.id.avatar);
		TextView nickNameTextView = ViewHolder.get(convertView, R.id.nick_name);
		TextView replyTextView = ViewHolder.get(convertView, R.id.reply_text);
		if (getItemViewType(position) == 1) {
			replyTextView.setTextColor(Color.WHITE);
		} else {
			replyTextView.setTextColor(Color.BLACK);
		}
		TextView dateTextView = ViewHolder.get(convertView, R.id.date);
		ImageLoader.getInstance().displayImage(t.getUser().getAvatarUrl(), imageView, avatarOptions);
		nickNameTextView.setText(t.getUser().getLogin());
		replyTextView.setText(t.getBody());
		String dateStr = Utils.getIntervalTime(t.getCreatedAt());
		dateTextView.setText(dateStr);
		return convertView;
	}

}
