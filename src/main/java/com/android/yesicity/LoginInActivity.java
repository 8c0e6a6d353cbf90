/*
 * Email-and-password sign-in screen. doSignIn checks both fields, builds an HTTP Basic header from
 * them, stores it under basic_auth and sends it to the auth service. LoginCallback then saves the
 * token, user id and login name and turns on auto_login, which LoadingActivity reads on the next
 * start. Other taps open the agreement or password-reset pages in WebPageActivity, or close this
 * screen. A receiver registered in onCreate and unregistered in onDestroy lives as long as the
 * activity.
 */
package com.android.yesicity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.SignInResponse;
import com.android.yesicity.receiver.SignInUpExitReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LoginInActivity extends AbActivity
		implements View.OnClickListener {

	private long mExitTime;
	private TextView signUpTextView;
	
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView signInTextView;
	private CheckBox autoLoginCheckBox;
	private CheckBox readAgreeCheckBox;
	private TextView linkToProtocol;


	/**
	 * Exposes the checkbox to other code; the sign-in flow in this class never reads its state.
	 */
	public CheckBox getAutoLoginCheckBox() {
		return autoLoginCheckBox;
	}

	private SignInUpExitReceiver signInUpExitReceiver;

	private String basicAuthString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.loginin);// 设置页面

		// The field is null on each new instance, so registration happens once per activity and is
		// matched by the unregister in onDestroy; without that pairing the receiver would outlive
		// the activity.
		if (signInUpExitReceiver == null) {
			signInUpExitReceiver = new SignInUpExitReceiver(this);
			registerReceiver(signInUpExitReceiver, Utils.getSignInUpExitIntentFilter());
		}

		getTitleBar().setVisibility(View.GONE);

		signUpTextView = (TextView) findViewById(R.id.sign_up_text);
		signUpTextView.setOnClickListener(this);

		emailEditText = (EditText) findViewById(R.id.email_edit);
		passwordEditText = (EditText) findViewById(R.id.password_edit);
		signInTextView = (TextView) findViewById(R.id.sign_in_text);
		signInTextView.setOnClickListener(this);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login_chechbox);
		readAgreeCheckBox = (CheckBox) findViewById(R.id.readagree_checkbox);
		linkToProtocol = (TextView) findViewById(R.id.link_protocol);
		linkToProtocol.setOnClickListener(this);
		findViewById(R.id.reset_password).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signInUpExitReceiver);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.sign_up_text:
			// Closes this screen, returning to whatever activity is below it in the back stack.
			finish();
			break;

		case R.id.sign_in_text:
			// Both fields are trimmed, so leading or trailing spaces typed in the password are not
			// sent.
			doSignIn(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
			break;

		case R.id.link_protocol:
			intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("targeturl", "http://www.app.example//pages/pact");
			startActivity(intent);
			break;

		case R.id.reset_password: {
			intent = new Intent(this,WebPageActivity.class);
			intent.putExtra("targeturl", "http://www.appsite.example//account/password/new");
            startActivity(intent);
			break;
		}
		
		default:
			break;
		}
	}

	private void doSignIn(String email, String password) {
		// Email is checked first; with both fields empty, only the email message shows and focus
		// moves there.
		if(TextUtils.isEmpty(email)) {
			showToast(getResources().getString(R.string.message_cannot_be_empty,
					getString(R.string.email)));

			emailEditText.requestFocus();
		} else if(TextUtils.isEmpty(password)) {
			showToast(getResources().getString(R.string.message_cannot_be_empty,
					getString(R.string.password)));

            passwordEditText.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);

			// The keyboard is hidden so the progress dialog and any error toast are not covered.
			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

			showProgressDialog(getString(R.string.signin_ing));

			basicAuthString = "Basic " + Utils.encodeBase64((email + ":" + password).getBytes());
			// Saved before the request is sent, so it stays stored even when sign-in fails;
			// LoadingActivity reuses it only once auto_login is true.
			abSharedPreferences.edit().putString("basic_auth", basicAuthString).commit();
			YCQuery.getInstance().getAuthService().signinAsync(basicAuthString, new LoginCallback(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟启动事件监听
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟启动事件监听
	}

	/**
	 * Holds the activity weakly so an in-flight request does not keep a destroyed screen alive;
	 * results arriving after collection are ignored.
	 */
	static class LoginCallback extends BaseCallback<SignInResponse> {
		private final WeakReference<LoginInActivity> mActivity;

		public LoginCallback(LoginInActivity activity) {
			this.mActivity = new WeakReference<LoginInActivity>(activity);
		}

		@Override
		public void success(SignInResponse signInResponse) {
			LoginInActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			SharedPreferences abSharedPreferences = activity.abSharedPreferences;
			// The dialog is removed before navigating, so it is not left attached to a finishing
			// window.
			activity.removeProgressDialog();

			abSharedPreferences.edit().putString("access_token", signInResponse.getAccess_token()).commit();
			abSharedPreferences.edit().putInt("user_id", signInResponse.getId()).commit();
			abSharedPreferences.edit().putString("login", signInResponse.getLogin()).commit();
			abSharedPreferences.edit().putBoolean("auto_login", true).commit();

			// RESULT_OK reaches a caller that started this screen for a result; MainActivity is
			// opened either way.
			activity.setResult(Activity.RESULT_OK);
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();

		}

		@Override
		public void failure(RestError error) {
			LoginInActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The screen stays open with the entered values, so the user can correct them and
			// retry.
			activity.removeProgressDialog();
			activity.showToast(error.getErrorDescription());
		}
	}
}
