/*
 * Lists conversations with the peer's avatar rounded at a 30dp radius, the peer's login, the
 * latest message's subject and the date of that message. When the latest sender is not the current
 * user, the subject gets a reply prefix. The current user id is read from shared preferences as
 * "user_id" on each bind.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.model.Message;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MsgConversationAdapter extends YesicityBaseAdapter<Conversation> {
	
	private Activity mContext;
	private SharedPreferences sharedPreferences; 
	private DisplayImageOptions avatarOptions;

	public MsgConversationAdapter(Activity context) {
		mContext = context;
		sharedPreferences = ((YesicityApplication) mContext.getApplication()).sharedPreferences;
		avatarOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.avatar_demo)
		.showImageForEmptyUri(R.drawable.avatar_demo)			
		.showImageOnFail(R.drawable.avatar_demo)
		.cacheInMemory(true)
		.cacheOnDisc(true)			
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(mContext, 30)))
		.build();
	}

	@Override
	public View bindView(int position, Conversation t, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_conversation_item, null);
		}	
		
		ImageView avatar = ViewHolder.get(convertView, R.id.avatar);
		TextView nickName = ViewHolder.get(convertView, R.id.nick_name);	
		TextView replyText = ViewHolder.get(convertView, R.id.reply_text);
		TextView date = ViewHolder.get(convertView, R.id.date);	
		
		ImageLoader.getInstance().displayImage(t.getPeer().getAvatarUrl(), avatar, avatarOptions);
		
		nickName.setText(t.getPeer().getLogin());
		
		Message m = t.getLatestMessage();
		
		// With a null sender, the reply text is not set at all, so a recycled row keeps the text
		// from its previous conversation.
		if(m.getSender() != null){
			// Read on every bind, so a change in the stored id applies to the next row drawn.
			if(m.getSender().getId()==sharedPreferences.getInt("user_id", 0)){
				replyText.setText(m.getSubject());
			} else {
				replyText.setText("回复："+m.getSubject());
			}
		}
		// Only the first ten characters of createdAt are shown; the string must be at least ten
		// characters long, or substring throws.
		date.setText(m.getCreatedAt().substring(0, 10));

		
		return convertView;
	}


}
