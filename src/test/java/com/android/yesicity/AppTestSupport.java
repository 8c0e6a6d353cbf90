package com.android.yesicity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yesicity.global.YesicityApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import yesicity.server.BackendServer;

/** Shared by the tests: one backend stand-in for the run, sign-in state, waiting and finding views. */
public final class AppTestSupport {
	private static BackendServer server;

	private AppTestSupport() {
	}

	/** Starts the backend stand-in once and points the app's hosts at it. */
	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("yesicity.host", server.url());
		}
		return server;
	}

	/** Saves a seeded user's sign-in the way the login screens do (alice is user 1). */
	public static void signIn(int userId, String token, String login) {
		server();
		YesicityApplication app = (YesicityApplication) RuntimeEnvironment.getApplication();
		app.sharedPreferences.edit().putString("access_token", token).putInt("user_id", userId)
				.putString("login", login).putBoolean("showed_guide", true).commit();
	}

	public static void signInAlice() {
		signIn(1, "token-alice", "alice");
	}

	/** Opens the hub as the launcher's sign-in would. */
	public static MainActivity openHub() {
		MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return hub;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network callbacks arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Clicks the view with this id in the activity, its menus included. */
	public static void click(Activity activity, int id) {
		View view = activity.getWindow().getDecorView().findViewById(id);
		view.performClick();
		idle();
	}

	/** The first shown TextView whose text contains the given text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown()
				&& ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
