/*
 * Fills topic_item_new rows with a topic's author name, title, relative creation time and reply
 * count, keeping the four TextViews in a Holder stored as the row's tag so that a reused row skips
 * the view lookups.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.Topic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TopicAdapter extends YesicityBaseAdapter<Topic> {

	private LayoutInflater layoutInflater;

	private DisplayImageOptions avatarOptions;
	
	/**
	 * Created once when a row is inflated and read back from the row's tag on each later bind.
	 */
	static class Holder {
		public TextView nickName;
		public TextView desc;
		public TextView createTime;
		public TextView commentNum;
	}
	
	public TopicAdapter(Activity activity) {
		layoutInflater = LayoutInflater.from(activity);
		avatarOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.avatar_demo).showImageForEmptyUri(R.drawable.avatar_demo)
        .showImageOnFail(R.drawable.avatar_demo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new RoundedBitmapDisplayer(Utils.dip2px(activity, 30)))
        .build();
	}

	@Override
	public View bindView(int position, final Topic item, View itemView) {
		Holder holder;
		// A null itemView means a fresh inflation; otherwise the tag must be the Holder set here,
		// or the cast fails.
		if (itemView == null) {
			itemView = layoutInflater.inflate(R.layout.topic_item_new, null);
			holder = new Holder();
			holder.nickName = (TextView) itemView.findViewById(R.id.nick_name);
			holder.desc = (TextView) itemView.findViewById(R.id.desc);
			holder.createTime = (TextView) itemView.findViewById(R.id.create_time);
			holder.commentNum = (TextView) itemView.findViewById(R.id.comment_num);
			itemView.setTag(holder);
		} else {
			holder = (Holder) itemView.getTag();
		}
		if (item != null) {
			if (item.getUser() != null) {
				// The name is preferred over the login. TextUtils.isEmpty treats null and ""
				// alike, so an empty name falls through to the login, and with neither the text is
				// cleared so that a reused row shows nothing stale.
				if (!TextUtils.isEmpty(item.getUser().getName())) {
					holder.nickName.setText(item.getUser().getName());
				} else if (!TextUtils.isEmpty(item.getUser().getLogin())) {
					holder.nickName.setText(item.getUser().getLogin());
				} else {
					holder.nickName.setText("");
				}
			} else {
				holder.nickName.setText("");
			}
			
			// A missing title hides the line, and its text is also cleared so the reused view
			// keeps nothing from an earlier topic.
			if (!TextUtils.isEmpty(item.getTitle())) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(item.getTitle());
			} else {
				holder.desc.setText("");
				holder.desc.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(item.getCreatedAt())) {
				holder.createTime.setVisibility(View.VISIBLE);
				holder.createTime.setText(Utils.getIntervalTime(item.getCreatedAt()));
			} else {
				holder.createTime.setText("");
				holder.createTime.setVisibility(View.GONE);
			}
			
			// A count of zero or below shows "0".
			if (item.getRepliesCount() > 0) {
				holder.commentNum.setText(item.getRepliesCount() + "");
			} else {
				holder.commentNum.setText("0");
			}
		}
		return itemView;
	}
	

}
