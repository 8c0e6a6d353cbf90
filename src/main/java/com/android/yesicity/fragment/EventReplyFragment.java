/*
 * Lets the user write a comment on one event and post it; the event comes from the "event"
 * argument. The send button checks that the trimmed text is not empty, shows the activity's
 * updating dialog, and calls sendReply. SendReplyCallback then removes that dialog. On success it
 * first asks the activity to refresh the event detail and then navigates back; on failure it shows
 * the error description.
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
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.util.InputUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

/**
 * 活动评论回复
 * 
 */
public class EventReplyFragment extends BaseFragment {
	private View view;
	private EditText bodyEditText;

	private YCEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The event must be present here, since sendReply uses its id.
		event = (YCEvent) bundle.getSerializable("event");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.group_topic_reply, container,
					false);

			View navBackImageView = view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			
			bodyEditText = (EditText) view.findViewById(R.id.body);
			TextView sendTextView = (TextView) view.findViewById(R.id.send);
			sendTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text made only of whitespace counts as empty, which matches the trimmed body
					// that sendReply sends.
					if (TextUtils.isEmpty(bodyEditText.getText().toString()
							.trim())) {
						Toast.makeText(getActivity(),
								R.string.need_comment_content,
								Toast.LENGTH_SHORT).show();
						return;
					}
					((ITalkToActivity) getActivity()).showUpdateingDialog();

					sendReply();
				}
			});

		} else {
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
		// Hides the keyboard whenever the fragment pauses, including after the success path
		// navigates back.
		InputUtil.hiddenKeybord(getActivity(), bodyEditText);
	}

	private void sendReply() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token",
				sharedPreferences.getString("access_token", ""));
		// If the preferences are missing, the request sends an empty token and the user id "0".
		params.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
		params.put("body", bodyEditText.getText().toString().trim());

		// The event id goes into the call, and the token, user id and body travel as the parameter
		// map.
		YCQuery.getInstance().getEventService()
				.commentEvent(event.getId(), params, new SendReplyCallback(this));
	}

	static class SendReplyCallback extends BaseCallback<Response> {
		private final WeakReference<EventReplyFragment> mFragment;

		public SendReplyCallback(EventReplyFragment fragment) {
			mFragment = new WeakReference<EventReplyFragment>(fragment);
		}

		@Override
		public void success(Response response) {
			EventReplyFragment fragment = mFragment.get();
			// A null activity means the fragment is detached, so the dialog, refresh and
			// navigation calls are skipped.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
            ((ITalkToActivity)fragment.getActivity()).onRefreshEventDetail(fragment);
			((ITalkToActivity) fragment.getActivity())
					.removeUpdateDialog();

			((ITalkToActivity) fragment.getActivity()).onNavBackClick();
		}

		@Override
		public void failure(RestError error) {
			EventReplyFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity())
					.removeUpdateDialog();
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns the comment field, which is null until onCreateView has run.
	 */
	public EditText getEdit() {
		return bodyEditText;
	}

}
