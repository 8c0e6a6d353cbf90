/*
 * Lets the user write a reply to the timeline entry named by the "id" argument and post it as a
 * comment. The fragment is the click listener for both the send and back views, and onClick tells
 * them apart by view id. Send rejects blank text; otherwise it shows the activity's updating
 * dialog and posts the trimmed text. The callback always removes the dialog; on success it tells
 * the activity to refresh the reply and navigates back, and on failure it shows the error.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Comment;

import java.lang.ref.WeakReference;

public class ReplyDoingEditFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * The timeline entry id, read from the arguments as a long in onCreate.
	 */
	private long id;
	private EditText contentEditText;
	private TextView sendTextView;
	private View view;
	private View navBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getArguments().getLong("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.reply_doing_edit, container, false);
			contentEditText = (EditText) view.findViewById(R.id.body);
			sendTextView = (TextView) view.findViewById(R.id.send);
			sendTextView.setOnClickListener(this);
			navBack = view.findViewById(R.id.nav_back);
			navBack.setOnClickListener(this);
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
		case R.id.send:
			// The text is trimmed before the check, so input of only spaces counts as empty.
			if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.need_msg_content,
						Toast.LENGTH_SHORT).show();
			} else {
				((ITalkToActivity) getActivity()).showUpdateingDialog();
				sendMsg();
			}
			break;
		}
	}

	private void sendMsg() {
		// Posts the same trimmed text that passed the emptiness check, with the stored access
		// token and user id.
		YCQuery.getInstance()
				.getTimelineService()
				.commentTimeline(
						id,
						sharedPreferences.getString("access_token", null),
						sharedPreferences.getInt("user_id", 0),
						contentEditText.getText().toString().trim(),
						new SendMsgCallback(this));
	}

	static class SendMsgCallback extends BaseCallback<Comment> {
		private final WeakReference<ReplyDoingEditFragment> mFragment;

		public SendMsgCallback(ReplyDoingEditFragment fragment) {
			mFragment = new WeakReference<ReplyDoingEditFragment>(fragment);
		}

		/**
		 * The dialog is dismissed first, then the activity is told to refresh with this fragment,
		 * and only then does it navigate back.
		 */
		public void success(Comment entity) {
			((ITalkToActivity) mFragment.get().getActivity())
					.removeUpdateDialog();
			((ITalkToActivity) mFragment.get().getActivity())
					.onRefreshReplyDoing(mFragment.get());
			((ITalkToActivity) mFragment.get().getActivity()).onNavBackClick();
		}

		public void failure(RestError restError) {
			((ITalkToActivity) mFragment.get().getActivity())
					.removeUpdateDialog();
			// The typed text stays in the box after a failure, so sending again retries with it.
			Toast.makeText(mFragment.get().getActivity(),
					restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

}
