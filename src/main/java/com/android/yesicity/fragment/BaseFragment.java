/*
 * Base for the app's fragments. It swaps transition animations for a zero-length one while
 * Utils.sDisableFragmentAnimations is set, and it takes the shared preferences from the
 * application in onCreate.
 */
package com.android.yesicity.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;

import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;

public class BaseFragment extends Fragment {
	public boolean sDisableExitAnimation = false;
	public SharedPreferences sharedPreferences;

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation mAnimation;
		if (Utils.sDisableFragmentAnimations) {
			mAnimation = new Animation() {
			};
			mAnimation.setDuration(0);
		} else {
			mAnimation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return mAnimation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before reading sharedPreferences, and the activity's
		// application must be a YesicityApplication or the cast fails.
		sharedPreferences = ((YesicityApplication) getActivity().getApplication()).sharedPreferences;
	}
}
