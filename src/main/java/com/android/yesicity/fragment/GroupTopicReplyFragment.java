/*
 * Lets a user write a reply to the topic passed in the "topic" argument and posts it with the
 * group service's replyTopic. Send checks that the trimmed body is not empty, shows the activity's
 * progress dialog and calls sendReply. SendReplyCallback then either refreshes the topic detail
 * and navigates back, or removes the dialog and shows the error. The keyboard is hidden on pause
 * and when the editor reports Done or Enter.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Topic;
import com.android.yesicity.util.InputUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class GroupTopicReplyFragment extends BaseFragment implements TextView.OnEditorActionListener{
	private View view;
	private EditText bodyEditText;
	private Topic topic;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "topic" argument is required, because sendReply posts to topic.getId().
		topic = (Topic) getArguments().getSerializable("topic");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused. On later calls it is detached from its previous
		// parent so it can be attached again.
		if(view==null){
			view =inflater.inflate(R.layout.group_topic_reply, container, false);
			View navBackImageView =view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ITalkToActivity)getActivity()).onNavBackClick();
				}
			});
			bodyEditText=(EditText)view.findViewById(R.id.body);
			bodyEditText.setOnEditorActionListener(this);
			TextView sendTextView = (TextView)view.findViewById(R.id.send);
			sendTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A body that is empty or only whitespace shows a prompt, and no dialog or
					// request is started.
					if(TextUtils.isEmpty(bodyEditText.getText().toString().trim())){
						Toast.makeText(getActivity(), R.string.need_comment_content, Toast.LENGTH_SHORT).show();
						return;
					}
					((ITalkToActivity)getActivity()).showUpdateingDialog();
					sendReply();
				}
			});
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null) {
	            parent.removeView(view);
	        }
	    }
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard so it does not stay open after this screen is left.
		InputUtil.hiddenKeybord(getActivity(), bodyEditText);
	}
	
	private void sendReply(){
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("access_token", sharedPreferences.getString("access_token", ""));
		// Credentials come from shared preferences, defaulting to "" and 0.
		queryMap.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
		queryMap.put("body", bodyEditText.getText().toString().trim());
		// The reply is sent to the topic's id.
		YCQuery.getInstance().getGroupService().replyTopic(topic.getId(), queryMap, new SendReplyCallback(this));
	}
	
	/**
	 * Holds the fragment weakly, so a pending request does not keep it in memory.
	 */
	static class SendReplyCallback extends BaseCallback<Response> {
	    private final WeakReference<GroupTopicReplyFragment> mFragment;
	    public SendReplyCallback(GroupTopicReplyFragment fragment) {
	        mFragment = new WeakReference<GroupTopicReplyFragment>(fragment);
	    }
		@Override
		public void success(Response t) {
			((ITalkToActivity)mFragment.get().getActivity()).onRefreshGroupTopicDetail(mFragment.get());
			((ITalkToActivity)mFragment.get().getActivity()).removeUpdateDialog();
			((ITalkToActivity)mFragment.get().getActivity()).onNavBackClick();
		}

		@Override
		public void failure(RestError restError) {
			((ITalkToActivity)mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter arrives as IME_NULL with a key event. Only its ACTION_UP is handled, so
		// the keyboard is hidden once per press, and Done is handled directly. Neither action
		// sends the reply.
		if ((actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) || actionId == EditorInfo.IME_ACTION_DONE) {
			InputUtil.hiddenKeybord(getActivity(), bodyEditText);
			return true;
		}
		return false;
	}
}
