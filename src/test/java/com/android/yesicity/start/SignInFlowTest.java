/*
 * Robolectric tests for the sign-in flow: the loading screen's choice between guide, sign-up and
 * hub, the guide, sign-up with its checks, login, the tabbed sign-up screen, and the broadcast
 * that closes these screens. The tests set flags in the application's shared preferences, build an
 * activity, act on its views, and then read the next started intent through next, the preferences,
 * toasts or the server's users table. Form fields are filled by type and buttons pressed by click.
 */
package com.android.yesicity.start;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;

import com.android.yesicity.GuideActivity;
import com.android.yesicity.LoadingActivity;
import com.android.yesicity.LoginInActivity;
import com.android.yesicity.LoginNewActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.SignUpActivity;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
	/**
	 * The application's own preferences: the screens read the showed_guide, auto_login and
	 * basic_auth flags from here and write access_token and user_id back.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// server() is called before each test with its result dropped, and the preferences are
		// taken from the application instance.
		server();
		prefs = ((YesicityApplication) RuntimeEnvironment.getApplication()).sharedPreferences;
	}

	/** The activity the given one started next, waiting for timers and network callbacks. */
	private static Intent next(final Activity activity) throws Exception {
		// peekNextStartedActivity leaves the intent in place, so polling does not consume it; the
		// following get then takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String basic(String email, String password) {
		// Builds a Basic auth value from email:password, for example a and b give "a:b", which
		// encodes to YTpi; NO_WRAP keeps it on one line with no trailing newline.
		return "Basic " + Base64.encodeToString((email + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void firstRunOpensTheGuide() throws Exception {
		// With no showed_guide flag in the preferences, the loading screen goes to the guide.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	@Test
	public void savedAutoLoginSignsInAndOpensTheHub() throws Exception {
		// With the guide already shown and auto_login on, the saved basic_auth value is used to
		// sign in, and the returned token and user id are stored.
		prefs.edit().putBoolean("showed_guide", true).putBoolean("auto_login", true)
				.putString("basic_auth", basic("alice@example.com", "secret1")).commit();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
		assertEquals("token-alice", prefs.getString("access_token", null));
		assertEquals(1, prefs.getInt("user_id", 0));
	}

	@Test
	public void withoutAutoLoginTheSavedSignInIsDroppedAndSignUpOpens() throws Exception {
		// Without auto_login, a saved token is removed and sign-up opens instead of the hub.
		prefs.edit().putBoolean("showed_guide", true).putString("access_token", "old").commit();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(SignUpActivity.class.getName(), next(loading).getComponent().getClassName());
		assertEquals(null, prefs.getString("access_token", null));
	}

	@Test
	public void guideRecordsThatItWasShownAndLeadsToLogin() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Just building the guide records showed_guide, before any click.
		assertTrue(prefs.getBoolean("showed_guide", false));
		click(guide, R.id.to_login);
		assertEquals(LoginInActivity.class.getName(), next(guide).getComponent().getClassName());
		// Going on to login also finishes the guide, so back does not return to it.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void signUpStoresTheUserAndOpensLogin() throws Exception {
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(signUp, R.id.email_edit, "dave@example.com");
		type(signUp, R.id.nickname_edit, "dave");
		type(signUp, R.id.name_edit, "Dave");
		type(signUp, R.id.password_edit, "pw1234");
		type(signUp, R.id.confirmpassword_edit, "pw1234");
		click(signUp, R.id.register_text);
		assertEquals(LoginInActivity.class.getName(), next(signUp).getComponent().getClassName());
		// The new user is in the server's users table, not only on the screen.
		assertNotNull(server().store.find("users", "email", "dave@example.com"));
	}

	@Test
	public void blockingRegisterStoresTheUser() {
		// registerUser is called directly rather than through a screen; the next line asserts at
		// once with no wait, so the user must be stored when it returns.
		YCQuery.getInstance().getUserService().registerUser("fay@example.com", "fay", "Fay", "pw9999");
		assertNotNull(server().store.find("users", "email", "fay@example.com"));
	}

	@Test
	public void signUpChecksItsFieldsInOrder() {
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		click(signUp, R.id.register_text);
		assertEquals(signUp.getString(R.string.need_must_fillin), ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.email_edit, "not-an-email");
		type(signUp, R.id.nickname_edit, "x");
		type(signUp, R.id.name_edit, "x");
		type(signUp, R.id.password_edit, "a");
		type(signUp, R.id.confirmpassword_edit, "b");
		click(signUp, R.id.register_text);
		assertEquals(signUp.getString(R.string.correct_email), ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.email_edit, "x@example.com");
		click(signUp, R.id.register_text);
		assertEquals(signUp.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpWithATakenEmailShowsTheServersError() throws Exception {
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(signUp, R.id.email_edit, "bob@example.com");
		type(signUp, R.id.nickname_edit, "bob2");
		type(signUp, R.id.name_edit, "Bob");
		type(signUp, R.id.password_edit, "pw");
		type(signUp, R.id.confirmpassword_edit, "pw");
		click(signUp, R.id.register_text);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(null, shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheSignInAndOpensTheHub() throws Exception {
		Activity login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		type(login, R.id.email_edit, "carol@example.com");
		type(login, R.id.password_edit, "secret3");
		click(login, R.id.sign_in_text);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("token-carol", prefs.getString("access_token", null));
		// Login sets RESULT_OK, so a screen that started it for a result learns that sign-in
		// worked.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void loginRejectsEmptyFieldsAndShowsAWrongPasswordsError() throws Exception {
		Activity login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		click(login, R.id.sign_in_text);
		// Empty fields fail before any request, with the email checked before the password; each
		// check formats one message with the field's name.
		assertEquals(login.getString(R.string.message_cannot_be_empty, login.getString(R.string.email)),
				ShadowToast.getTextOfLatestToast());
		type(login, R.id.email_edit, "carol@example.com");
		click(login, R.id.sign_in_text);
		assertEquals(login.getString(R.string.message_cannot_be_empty, login.getString(R.string.password)),
				ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_edit, "wrong");
		click(login, R.id.sign_in_text);
		// The wrong password reaches the server, whose error text is shown as the toast, and no
		// token is stored.
		waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, prefs.getString("access_token", null));
	}

	@Test
	public void tabbedScreenSignsUpThenLogsIn() throws Exception {
		Activity tabs = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		// The tabbed screen has no name field; after sign-up it goes straight to the hub with a
		// token stored, skipping the login screen.
		click(tabs, R.id.sign_up_tab);
		type(tabs, R.id.email_edit, "erin@example.com");
		type(tabs, R.id.nickname_edit, "erin");
		type(tabs, R.id.password_edit, "pw5678");
		type(tabs, R.id.confirmpassword_edit, "pw5678");
		click(tabs, R.id.next);
		assertEquals(MainActivity.class.getName(), next(tabs).getComponent().getClassName());
		assertNotNull(server().store.find("users", "email", "erin@example.com"));
		assertNotNull(prefs.getString("access_token", null));
	}

	@Test
	public void exitBroadcastClosesTheSignInScreens() {
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		Activity login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		// Both screens listen for this exit action; idle delivers the broadcast before the
		// finishing checks.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.yesicity.intent.action.exit_signinup"));
		com.android.yesicity.AppTestSupport.idle();
		assertTrue(signUp.isFinishing());
		assertTrue(login.isFinishing());
	}
}
