/*
 * Logout removes five saved keys (access token, user id, login, basic auth and auto-login) in one
 * commit. It then starts SignUpActivity and finishes the host activity, so back does not return to
 * the signed-in screens.
 */
package com.android.yesicity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.android.yesicity.R;
import com.android.yesicity.SignUpActivity;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.YesicityApplication;

/** The right menu's settings dialog: logout clears the saved sign-in and goes back to sign-in. */
public class SettingFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.setting, null);
		view.findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the keys are gone before SignUpActivity starts.
				YesicityApplication.getInstance().sharedPreferences.edit().remove(Constant.ACCESS_TOKEN)
						.remove(Constant.USER_ID).remove(Constant.LOGIN).remove(Constant.BASIC_AUTH)
						.remove(Constant.AUTO_LOGIN).commit();
				startActivity(new Intent(getActivity(), SignUpActivity.class));
				getActivity().finish();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}
}
