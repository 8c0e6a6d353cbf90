/*
 * Lets the user edit a message and share a title and link either to the app's own timeline or to
 * Sina Weibo. The launching intent must carry a "wechat" bundle holding the title, URL and target.
 * A target of "yesicity" starts with an empty body and posts through the timeline service. Any
 * other target pre-fills the title plus URL and sends through SinaShareHelper. ShareMsgCallback
 * closes the screen after the timeline post, whether it succeeds or fails.
 */
package com.android.yesicity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.helper.SinaShareHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class ShareToWeiboActivity extends Activity implements View.OnClickListener {
	private View back, send, at, picker;
	private TextView contentTitle;
	private EditText shareContentEditText;
	private SinaShareHelper mSinaShareHelper;
	private String share_title, share_url, target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doing_edit);
		Bundle bundle = getIntent().getBundleExtra("wechat");
		share_title = bundle.getString("share_title");
		share_url = bundle.getString("url");
		target = bundle.getString("target");

		contentTitle = (TextView) findViewById(R.id.content_title);
		contentTitle.setText(R.string.share_content);
		shareContentEditText = (EditText) findViewById(R.id.body);
		shareContentEditText.requestFocus();
		back = findViewById(R.id.nav_back);
		back.setOnClickListener(this);
		send = findViewById(R.id.send);
		send.setOnClickListener(this);
		at = findViewById(R.id.at);
		// For outside targets the body starts as the title and URL joined with no separator, and
		// the cursor is moved to the start.
		if (!"yesicity".equals(target)) {
			shareContentEditText.setText(share_title + share_url);
			shareContentEditText.setSelection(0);
		}
		at.setOnClickListener(this);
		picker = findViewById(R.id.picker);
		picker.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper exists only after a non-yesicity send, so results that arrive before then are
		// dropped here.
		if (mSinaShareHelper != null) {
			mSinaShareHelper.dealWithActResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.send:
			// Whitespace-only text counts as empty, so nothing is sent and the keyboard stays up.
			if (!TextUtils.isEmpty(shareContentEditText.getText().toString().trim())) {
				hiddenKeybord();
				if ("yesicity".equals(target)) {
					share();
				} else {
					// A new helper is created on each send and kept in the field so
					// onActivityResult can forward results to it.
					mSinaShareHelper = new SinaShareHelper(this);
					mSinaShareHelper.shareMessage(shareContentEditText
							.getText().toString().trim());
				}
			}
		default:
			break;
		}
	}

	private void share() {
		SharedPreferences sp = ((YesicityApplication) getApplication()).sharedPreferences;
		Map<String, String> map = new HashMap<String, String>();
		// The form map uses the bracketed share[...] field names. The comment key is left out when
		// the body is blank.
		map.put("access_token", sp.getString("access_token", ""));
		map.put("user_id", String.valueOf(sp.getInt("user_id", 0)));
		map.put("share[title]", share_title);
		map.put("share[url]", share_url);
		if (!TextUtils.isEmpty(shareContentEditText.getText().toString()
				.trim())) {
			map.put("share[comment]", shareContentEditText.getText().toString()
					.trim());
		}
		YCQuery.getInstance().getTimelineService()
				.shareToYesicity(map, new ShareMsgCallback(this));
	}

	private boolean hiddenKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Returns false when no input method service is available; otherwise returns whatever
		// hideSoftInputFromWindow reports.
		return imm != null ? imm.hideSoftInputFromWindow(shareContentEditText
						.getWindowToken(), 0)
						: false;
	}
	
	/**
	 * Holds the activity only weakly, so a pending request does not keep a closed screen alive. If
	 * the activity has been collected, both callbacks do nothing. On failure the activity finishes
	 * first, and the error text is still shown through its context.
	 */
	static class ShareMsgCallback extends BaseCallback<Response> {
		private final WeakReference<Activity> mActivity;

		public ShareMsgCallback(Activity ct) {
			mActivity = new WeakReference<Activity>(ct);
		}

		@Override
		public void success(Response result) {
			Activity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.finish();
		}

		@Override
		public void failure(RestError error) {
			Activity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.finish();
			Toast.makeText(activity, error.getErrorDescription(),
					Toast.LENGTH_SHORT).show();
		}

	}
	
}
