/*
 * Combined sign-up and log-in screen: two tabs share one set of input fields. The mode field
 * decides what the next button does, and installTab shows the matching fields and clears every
 * input. Sign-up validates the form and registers the user; on success SignUpCallBack logs in with
 * the same email and password through doLogin. doLogin's LoginCallback stores the session in
 * shared preferences and opens MainActivity. Back must be pressed twice within two seconds to
 * leave, and the second press ends the whole process.
 */
package com.android.yesicity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.SignInResponse;
import com.android.yesicity.receiver.SignInUpExitReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import retrofit.client.Response;

public class LoginNewActivity extends AbActivity
		implements View.OnClickListener {

	/**
	 * The two tabs; the screen starts in SIGNUP.
	 */
	enum Mode {LOGIN, SIGNUP};

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private EditText emailEditText;
	private EditText nicknameEditText;
	private EditText passwordEditText;
	private EditText confirmpasswordEditText;
	private View confirmpasswordLayout;
	private TextView nextBtn;
	private View nickLayout;

    /**
     * Static so SignUpCallBack, a static nested class, can read the values doSignUp captured and
     * replay them into doLogin; they are shared by every instance of this activity.
     */
    private static String email;
    private static String password;
	private static final int select_height = 3;
	private static final int un_select_height = 2;

	private View selectSign;
	private View selectLogin;
	private TextView user_name_hint;

	private View signupTabView;
	private View loginTabView;
	private TextView resetPasswordText;

	/**
	 * Read by onClick to route the next button; change it only together with installTab so the
	 * visible fields match the action.
	 */
	private Mode mode = Mode.SIGNUP;

	private SignInUpExitReceiver signInUpExitReceiver;

	private String basicAuthString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.loginin_new);// 设置页面

		if (signInUpExitReceiver == null) {
			signInUpExitReceiver = new SignInUpExitReceiver(this);
			registerReceiver(signInUpExitReceiver, Utils.getSignInUpExitIntentFilter());
		}

		getTitleBar().setVisibility(View.GONE);

		emailEditText = (EditText) findViewById(R.id.email_edit);
		nicknameEditText = (EditText) findViewById(R.id.nickname_edit);
		passwordEditText = (EditText) findViewById(R.id.password_edit);
		confirmpasswordEditText = (EditText) findViewById(R.id.confirmpassword_edit);
		confirmpasswordLayout = findViewById(R.id.repeat_psw_layout);
		nickLayout = findViewById(R.id.nick_layout);

		nextBtn = (TextView) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		signupTabView = findViewById(R.id.sign_up_tab);
		signupTabView.setOnClickListener(this);
		loginTabView = findViewById(R.id.log_in_tab);
		loginTabView.setOnClickListener(this);
		selectSign = findViewById(R.id.sign_select_line);
		selectLogin = findViewById(R.id.login_select_line);
		user_name_hint = (TextView) findViewById(R.id.user_name_hint);

		resetPasswordText = (TextView) findViewById(R.id.reset_password);
		installTab(mode);
	}
	@Override
	public void onBackPressed() {
		// Example: a press at time t shows the hint and stores t; a second press at t+1500 falls
		// inside the 2000 ms window and exits, while one at t+2500 shows the hint again.
		if((System.currentTimeMillis() - mExitTime) > 2000){
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
            // release the map manager before exiting
			if (YesicityApplication.getInstance().mBMapManager != null) {
				YesicityApplication.getInstance().mBMapManager.destroy();
				YesicityApplication.getInstance().mBMapManager = null;
			}
			super.onBackPressed();
			// Ends the whole process, not just this activity, once the map manager has been
			// destroyed.
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signInUpExitReceiver);
	}

	/**
	 * Log-in shows only account and password plus the reset link; sign-up adds nickname and
	 * password confirmation. Both branches clear every field, so switching tabs discards typed
	 * input.
	 */
	private void installTab(Mode mode) {
		switch (mode) {
			case LOGIN:
				user_name_hint.setText(R.string.email_phone);
				confirmpasswordLayout.setVisibility(View.GONE);
				nickLayout.setVisibility(View.GONE);
				resetPasswordText.setVisibility(View.VISIBLE);
				// The reset listener is attached only when the log-in tab is shown; on the sign-up
				// tab the text is hidden, so it cannot be tapped.
				resetPasswordText.setOnClickListener(this);
				selectLogin.setBackgroundResource(R.drawable.bg_tabbar_selected);
				selectSign.setBackgroundResource(R.drawable.bg_tabbar);
				nextBtn.setText(R.string.login);
				clearEditText();
				break;

			case SIGNUP:
				user_name_hint.setText(R.string.email);
				confirmpasswordLayout.setVisibility(View.VISIBLE);
				resetPasswordText.setVisibility(View.GONE);
				nickLayout.setVisibility(View.VISIBLE);
				selectLogin.setBackgroundResource(R.drawable.bg_tabbar);
				selectSign.setBackgroundResource(R.drawable.bg_tabbar_selected);
				nextBtn.setText(R.string.register);
				clearEditText();
				break;
			default:
				break;
		}
	}

	private void clearEditText(){
		emailEditText.setText("");
		passwordEditText.setText("");
		nicknameEditText.setText("");
		confirmpasswordEditText.setText("");
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {

			case R.id.reset_password:
				intent = new Intent(this,WebPageActivity.class);
				intent.putExtra("targeturl", "http://www.appsite.example//account/password/new");
				startActivity(intent);
				break;
			case R.id.next:
				// Both values are trimmed before validation, the same way doSignUp reads its
				// fields.
				if (mode == Mode.LOGIN){
					doLogin(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
				} else if (mode == Mode.SIGNUP){
					doSignUp();
				}
				break;
			case R.id.sign_up_tab:
				mode =  Mode.SIGNUP;
				installTab(mode);
				break;
			case R.id.log_in_tab:
				mode =  Mode.LOGIN;
				installTab(mode);
				break;

		default:
			break;
		}
	}

	private void doSignUp() {
        // Kept in the static fields so the follow-up login after registration uses exactly these
        // values.
        email = emailEditText.getText().toString().trim();
        String nickName = nicknameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
		String confirmPassword= confirmpasswordEditText.getText().toString().trim();

		// Checks run in order and stop at the first failure: any empty field, then email format
		// via Utils.validateEmail, then the two passwords must match.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)){
			showToast(R.string.need_must_fillin);
		} else if (!Utils.validateEmail(email)){
			showToast(R.string.correct_email);
		} else if (!(password.equals(confirmPassword))){
			showToast(R.string.password_not_same);
		} else {
			showProgressDialog(getString(R.string.signup_ing));
			// confirmPassword equals password after the check above, so the login that follows
			// uses the same secret that was registered.
			YCQuery.getInstance().getUserService().registerUserAsync(
                    email, nickName, "", confirmPassword, new SignUpCallBack(this));
		}
	}

	/**
	 * Shared by the log-in tab and by SignUpCallBack after a successful registration; both
	 * empty-field messages name the email and password fields.
	 */
	private void doLogin(String account, String password) {
		if (TextUtils.isEmpty(account)) {
			showToast(getResources().getString(R.string.message_cannot_be_empty,
					getString(R.string.email)));

			emailEditText.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showToast(getResources().getString(R.string.message_cannot_be_empty,
					getString(R.string.password)));

			passwordEditText.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

			showProgressDialog(getString(R.string.signin_ing));

			// HTTP Basic credential built from account:password and stored before the request, so
			// LoadingActivity can reuse it once a successful sign-in sets auto_login.
			basicAuthString = "Basic " + Utils.encodeBase64((account + ":" + password).getBytes());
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

	static class LoginCallback extends BaseCallback<SignInResponse> {
		private final WeakReference<LoginNewActivity> mActivity;

		public LoginCallback(LoginNewActivity activity) {
			this.mActivity = new WeakReference<LoginNewActivity>(activity);
		}

		@Override
		public void success(SignInResponse signInResponse) {
			LoginNewActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			SharedPreferences abSharedPreferences = activity.abSharedPreferences;
			activity.removeProgressDialog();

			abSharedPreferences.edit().putString("access_token", signInResponse.getAccess_token()).commit();
			abSharedPreferences.edit().putInt("user_id", signInResponse.getId()).commit();
			// Unlike LoadingActivity and LoginInActivity, this callback also stores the mobile
			// number under user_phone.
			abSharedPreferences.edit().putString("user_phone", signInResponse.getMobile()).commit();
			abSharedPreferences.edit().putString("login", signInResponse.getLogin()).commit();
			abSharedPreferences.edit().putBoolean("auto_login", true).commit();

			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		}

		@Override
		public void failure(RestError error) {
			LoginNewActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.removeProgressDialog();
			// A rejected credential is removed, so LoadingActivity finds no basic_auth and does
			// not retry it on the next launch.
			activity.abSharedPreferences.edit().remove("basic_auth").commit();
			activity.showToast(error.getErrorDescription());
		}
	}

	/**
	 * Handles the registration reply; only success or failure matters, and the raw response is not
	 * read.
	 */
	static class SignUpCallBack extends BaseCallback<Response> {
		private final WeakReference<LoginNewActivity> mActivity;

		public SignUpCallBack(LoginNewActivity activity) {
			this.mActivity = new WeakReference<LoginNewActivity>(activity);
		}

		@Override
		public void success(Response response) {
			LoginNewActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Registration succeeded, so it logs straight in with the email and password doSignUp
			// captured; doLogin repeats its own checks and shows the signing-in dialog.
			activity.doLogin(email, password);
		}

		@Override
		public void failure(RestError error) {
			LoginNewActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The form stays as entered, so the user can correct it and submit again.
			activity.removeProgressDialog();
			activity.showToast(error.getErrorDescription());
		}
	}


}
