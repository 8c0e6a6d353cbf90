package com.android.yesicity.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a sign-in or sign-up screen when the exit_signinup broadcast arrives.
 */
public class SignInUpExitReceiver extends BroadcastReceiver {
	private final Activity activity;

	public SignInUpExitReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
