/*
 * Checks that logging out from the settings dialog removes the stored sign-in keys from the
 * application's shared preferences. It also checks that the hub starts the sign-up activity and
 * finishes itself.
 */
package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.SignUpActivity;
import com.android.yesicity.global.YesicityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void logoutClearsTheSignInAndReturnsToSignUp() {
		signInAlice();
		SharedPreferences prefs = YesicityApplication.getInstance().sharedPreferences;
		// Adds two more keys beyond the sign-in so the test can check that logout removes them
		// too; commit writes them synchronously before the hub opens.
		prefs.edit().putString("basic_auth", "Basic YWxpY2U6c2VjcmV0MQ==").putBoolean("auto_login", true).commit();
		MainActivity hub = openHub();
		click(hub, R.id.setting_relativelayout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn).performClick();
		idle();
		// The key name is the assertion message, so a failure names whichever key survived.
		for (String key : new String[] { "access_token", "user_id", "login", "basic_auth", "auto_login" }) {
			assertFalse(key, prefs.contains(key));
		}
		assertEquals(SignUpActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The hub finishes, so back cannot return to the signed-in screen.
		assertTrue(hub.isFinishing());
	}
}
