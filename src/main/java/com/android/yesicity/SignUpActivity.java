/*
 * Runs account registration and the path to login. onCreate registers a SignInUpExitReceiver,
 * which onDestroy unregisters, and binds the form. The register action validates the fields, shows
 * a progress dialog and calls the user service; SignUpCallBack then opens LoginInActivity for a
 * result. A RESULT_OK from that login request closes this screen. LoginCallback stores the session
 * in shared preferences, opens MainActivity and broadcasts the exit_signinup action. The static
 * callbacks reach the activity through weak references.
 */
package com.android.yesicity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.model.SignInResponse;
import com.android.yesicity.receiver.SignInUpExitReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import retrofit.client.Response;

public class SignUpActivity extends AbActivity implements View.OnClickListener {

	private ImageView closeImageView;
	private TextView registerTextView;
	private EditText emailEditText, nicknameEditText, nameEditText,
			passwordEditText, confirmpasswordEditText;
	private CheckBox readAgreeCheckBox;
	private String email, password;
	private SignInUpExitReceiver signInUpExitReceiver;
	private TextView linkToProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps one receiver per instance, and onDestroy unregisters that same
		// object.
		if (signInUpExitReceiver == null) {
			signInUpExitReceiver = new SignInUpExitReceiver(this);
			this.registerReceiver(signInUpExitReceiver,
					Utils.getSignInUpExitIntentFilter());
		}
		
		setAbContentView(R.layout.sign_up);
		getTitleBar().setVisibility(View.GONE);
		closeImageView = (ImageView) findViewById(R.id.close_img);
		closeImageView.setOnClickListener(SignUpActivity.this);
		registerTextView = (TextView) findViewById(R.id.register_text);
		registerTextView.setOnClickListener(SignUpActivity.this);
		emailEditText = (EditText) findViewById(R.id.email_edit);
		nicknameEditText = (EditText) findViewById(R.id.nickname_edit);
		nameEditText = (EditText) findViewById(R.id.name_edit);
		passwordEditText = (EditText) findViewById(R.id.password_edit);
		confirmpasswordEditText = (EditText) findViewById(R.id.confirmpassword_edit);
		readAgreeCheckBox = (CheckBox) findViewById(R.id.readagree_checkbox);
		linkToProtocol = (TextView) findViewById(R.id.link_protocol);
		linkToProtocol.setOnClickListener(this);
		findViewById(R.id.go_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link_protocol:
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("targeturl", "http://www.app.example//pages/pact");
			startActivity(intent);
			break;
		case R.id.close_img:
			finish();
			break;
		case R.id.register_text:
			doSignUp();
			break;
		case R.id.go_login:
			// The stored auto-login flag and Basic credentials are removed, each with its own
			// commit, before the login screen opens.
			abSharedPreferences.edit().remove("auto_login").commit();
			abSharedPreferences.edit().remove("basic_auth").commit();
			Intent i = new Intent(this, LoginInActivity.class);
			i.putExtra("targeturl", "http://www.app.example//pages/pact");
			startActivityForResult(i, Constant.REQUEST_LOGIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(signInUpExitReceiver);
	}

	/**
	 * Checks run in order and stop at the first failure: any empty field, then the email format
	 * via Utils.validateEmail, then a password match. All values are trimmed first, so "secret "
	 * and "secret" count as equal. The email and password are kept in fields for doSignIn. The
	 * confirmation value is what gets sent, and it equals the password once the check passes.
	 */
	public void doSignUp() {

		email = emailEditText.getText().toString().trim();
		String nickName = nicknameEditText.getText().toString().trim();
		String name = nameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		String confirmPassword = confirmpasswordEditText.getText().toString()
				.trim();
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(nickName)
				|| TextUtils.isEmpty(name) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmPassword)) {
			showToast(R.string.need_must_fillin);
		} else if (!Utils.validateEmail(email)) {
			showToast(R.string.correct_email);
		} else if (!password.equals(confirmPassword)) {
			showToast(R.string.password_not_same);
		} else {
			showProgressDialog(getString(R.string.signup_ing));
			YCQuery.getInstance()
					.getUserService()
					.registerUserAsync(email, nickName, name, confirmPassword,
							new SignUpCallBack(this));
		}
	}

	private void doSignIn() {
		String basicAuth = "Basic "
				+ Utils.encodeBase64((email + ":" + password).getBytes());
		abSharedPreferences.edit().putString("basic_auth", basicAuth).commit();
		YCQuery.getInstance().getAuthService()
				.signinAsync(basicAuth, new LoginCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the go-login button and a successful registration start LoginInActivity with
		// REQUEST_LOGIN, so a successful login from either route ends this screen.
		if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_LOGIN) {
			finish();
		}
	}

	static class SignUpCallBack extends BaseCallback<Response> {
		private final WeakReference<SignUpActivity> mActivity;

		public SignUpCallBack(SignUpActivity ct) {
			mActivity = new WeakReference<SignUpActivity>(ct);
		}

		/**
		 * Dismisses the dialog opened in doSignUp and sends the user to the login screen instead
		 * of signing in directly.
		 */
		@Override
		public void success(Response result) {
			mActivity.get().removeProgressDialog();
			Intent i = new Intent(mActivity.get(), LoginInActivity.class);
			mActivity.get().startActivityForResult(i, Constant.REQUEST_LOGIN);
		}

		@Override
		public void failure(RestError error) {
			mActivity.get().removeProgressDialog();
			mActivity.get().showToast(error.getErrorDescription());
		}

	}

	static class LoginCallback extends BaseCallback<SignInResponse> {
		private final WeakReference<SignUpActivity> mActivity;

		public LoginCallback(SignUpActivity ct) {
			mActivity = new WeakReference<SignUpActivity>(ct);
		}

		@Override
		public void success(SignInResponse result) {
			// Saves the token, user id, login name and auto_login=true with four separate commits,
			// then opens MainActivity and broadcasts the exit_signinup action.
			SharedPreferences abSharedPreferences = mActivity.get().abSharedPreferences;
			mActivity.get().removeProgressDialog();
			abSharedPreferences.edit()
					.putString("access_token", result.getAccess_token())
					.commit();
			abSharedPreferences.edit().putInt("user_id", result.getId())
					.commit();
			abSharedPreferences.edit().putString("login", result.getLogin())
					.commit();
			abSharedPreferences.edit().putBoolean("auto_login", true).commit();
			mActivity.get().startActivity(
					new Intent(mActivity.get(), MainActivity.class));
			mActivity.get().sendBroadcast(
					new Intent("com.android.yesicity.intent.action.exit_signinup"));
		}

		@Override
		public void failure(RestError error) {
			// Drops the basic_auth value stored by doSignIn, so a rejected credential is not kept.
			mActivity.get().abSharedPreferences.edit()
					.remove("basic_auth").commit();
			mActivity.get().removeProgressDialog();
			mActivity.get().showToast(error.getErrorDescription());
		}

	}
}
