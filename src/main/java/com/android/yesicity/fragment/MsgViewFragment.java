/*
 * Reads the Conversation from the arguments in onCreate, then fills the title and message list
 * once in onCreateView. It also asks MessageController to mark messages read, using the saved
 * "access_token" and "user_id". The send button posts through one of two message-service calls and
 * hands the answer to ReplyCallback. On success that callback clears the input, closes the
 * updating dialog, has the activity refresh the message list and navigates back. The add button
 * opens MsgEditFragment addressed to the peer. The host activity must implement ITalkToActivity,
 * whose dialog and navigation methods these steps call.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.MsgAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.MessageController;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.util.InputUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

/**
 * One conversation (arg "conversation"): marks the peer's unread messages read and replies to the
 * latest message, or starts the conversation when it has none.
 */
public class MsgViewFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private Conversation conversation;
	private EditText sendEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversation = (Conversation) getArguments().getSerializable("conversation");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.msg_view, container, false);
			view.findViewById(R.id.nav_back).setOnClickListener(this);
			view.findViewById(R.id.add_btn).setOnClickListener(this);
			view.findViewById(R.id.send_btn).setOnClickListener(this);
			((TextView) view.findViewById(R.id.title)).setText(conversation.getPeer().getLogin());
			sendEditText = (EditText) view.findViewById(R.id.send_edittext);
			MsgAdapter msgAdapter = new MsgAdapter(getActivity());
			msgAdapter.addAll(conversation.getMessages());
			((ListView) view.findViewById(R.id.msgs_listview)).setAdapter(msgAdapter);
			// Passes the fragment itself along with the messages; missing preferences fall back to
			// an empty token and user id 0.
			MessageController.markMessageAsRead(this, conversation.getMessages(),
					sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0));
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity) getActivity()).onNavBackClick();
			break;
		case R.id.add_btn:
			MsgEditFragment msgEditFragment = new MsgEditFragment();
			Bundle bundle = new Bundle();
			// MsgEditFragment receives the peer's id under "user_id".
			bundle.putInt("user_id", conversation.getPeer().getId());
			msgEditFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this, msgEditFragment);
			break;
		case R.id.send_btn:
			// The text is trimmed first, so a message of only spaces counts as empty: it shows
			// need_msg_content and sends no request.
			String body = sendEditText.getText().toString().trim();
			if (TextUtils.isEmpty(body)) {
				Toast.makeText(getActivity(), R.string.need_msg_content, Toast.LENGTH_SHORT).show();
				break;
			}
			// The keyboard is hidden and the updating dialog shown before the request;
			// ReplyCallback removes the dialog on both success and failure.
			InputUtil.hiddenKeybord(getActivity(), sendEditText);
			((ITalkToActivity) getActivity()).showUpdateingDialog();
			String accessToken = sharedPreferences.getString("access_token", "");
			int userId = sharedPreferences.getInt("user_id", 0);
			// With a latest message, the text goes out as a reply to that message's id. Otherwise
			// a new message to the peer is built, with the same text as both subject and body, for
			// example "hi" becomes subject "hi" and body "hi".
			if (conversation.getLatestMessage() != null) {
				YCQuery.getInstance().getMessageService().replyMessage(conversation.getLatestMessage().getId(),
						accessToken, userId, body, new ReplyCallback(this));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				params.put("user_id", String.valueOf(userId));
				params.put("to_user_id", String.valueOf(conversation.getPeer().getId()));
				params.put("subject", body);
				params.put("body", body);
				YCQuery.getInstance().getMessageService().sendMessageAsync(params, new ReplyCallback(this));
			}
			break;
		}
	}

	/**
	 * Holds the fragment through a WeakReference, so a pending request does not by itself keep the
	 * fragment reachable.
	 */
	static class ReplyCallback extends BaseCallback<Response> {
		private final WeakReference<MsgViewFragment> mFragment;

		public ReplyCallback(MsgViewFragment fragment) {
			mFragment = new WeakReference<MsgViewFragment>(fragment);
		}

		@Override
		public void success(Response t) {
			MsgViewFragment fragment = mFragment.get();
			ITalkToActivity activity = (ITalkToActivity) fragment.getActivity();
			fragment.sendEditText.setText("");
			activity.removeUpdateDialog();
			activity.onRefreshMsgList(fragment);
			activity.onNavBackClick();
		}

		@Override
		public void failure(RestError error) {
			((ITalkToActivity) mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
