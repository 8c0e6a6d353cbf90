/*
 * Fills one notification row with the actor's avatar, a title made of the actor's login and the
 * time since the notification was created, and a fixed line of text chosen by the notification
 * type. The row is inflated from notification_item only when no view is passed in for reuse. Every
 * field is set on each call, so a reused row is fully overwritten.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Notification;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationAdapter extends YesicityBaseAdapter<Notification> {

	private Activity mContext;
	
	public NotificationAdapter(Activity context) {
		mContext = context;
	}
	
	@Override
	public View bindView(int position, Notification t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, null);
		}
		ImageView avatarImageView = ViewHolder.get(convertView, R.id.avatar);
		TextView title = ViewHolder.get(convertView, R.id.notification_title);
		TextView text = ViewHolder.get(convertView, R.id.notification_text);

		// The avatar URL and the login prefix are read only when an actor is present. Without one,
		// null goes to the image loader and the title is the interval text alone.
		String avatarUrl = null;
		if (t.getActor() != null) {
			avatarUrl = t.getActor().getAvatarUrl();
		}
		ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView, YesicityApplication.userOptions);
		String nTitle = Utils.getIntervalTime(t.getCreatedAt());
		if (t.getActor() != null) {
			nTitle = t.getActor().getLogin() + nTitle;
		} 
		title.setText(nTitle);
		// Types are matched by exact string comparison, so getNotifyType() must not be null. A
		// type that matches none of these cases leaves nText null when it is set on the view.
		String nText = null;
		if (t.getNotifyType().equals("follow")) {
			nText = "开始关注你了.";
		} else if (t.getNotifyType().equals("welcome")) {
			nText = "欢迎加入云城网！";
		} else if (t.getNotifyType().equals("join_event")) {
			nText = "决定要参加你发布的活动";
		} else if (t.getNotifyType().equals("watch_event")) {
			nText = "对你发布的活动表示感兴趣";
		} else if (t.getNotifyType().equals("join_group")) {
			nText = "加入了你的小组";
		} else if (t.getNotifyType().equals("comment")) {
			nText = "发表了新的评论";
		} else if (t.getNotifyType().equals("metion")) {
			nText = "提及了你";
		} else if (t.getNotifyType().equals("reply")) {
			nText = "在你的帖子回帖";
		} else if (t.getNotifyType().equals("waiting_group")) {
			nText = "申请你的小组";
		}
		
		text.setText(nText);
		return convertView;
	}

}
