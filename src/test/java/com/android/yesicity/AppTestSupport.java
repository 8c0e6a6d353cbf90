package com.android.yesicity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.global.Constant;
import com.android.yesicity.global.YesicityApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import yesicity.server.BackendServer;
import yesicity.server.Store;

/** Shared by the tests: one backend stand-in for the run and its rows, sign-in state, waiting, finding and tapping views. */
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
		// The first timeline page must answer (the footer leaves its loading state) before a
		// test leaves the screen: its callback holds the fragment only weakly.
		ListView timeline = (ListView) hub.findViewById(R.id.timeline_list);
		final View footer = timeline.getAdapter().getView(timeline.getAdapter().getCount() - 1, null, timeline);
		try {
			waitFor(() -> !Integer.valueOf(Constant.STATE_LOADING).equals(footer.getTag()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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

	public static Fragment top(MainActivity hub) {
		idle();
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	private static View find(MainActivity hub, int id) {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents).getView().findViewById(id);
	}

	public static void type(MainActivity hub, int id, String text) {
		((EditText) find(hub, id)).setText(text);
	}

	public static void type(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	public static boolean shows(MainActivity hub, String text) {
		return findText(hub.getWindow().getDecorView(), text) != null;
	}

	/** Taps the row of the list that shows the text. */
	public static void tapRow(MainActivity hub, int listId, String text) {
		ListView list = (ListView) find(hub, listId);
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** All texts of a view tree, joined by "|". */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Position (headers counted) of the first item, header and footer left out, whose texts contain text; -1 if none. */
	public static int row(AdapterView<?> lv, String text) {
		Adapter a = lv.getAdapter();
		int head = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
		int foot = lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0;
		for (int i = head; a != null && i < a.getCount() - foot; i++) {
			if (texts(a.getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	public static void clickRow(AdapterView<?> lv, String text) {
		int p = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		idle();
	}

	public static Store store() {
		return server().store;
	}

	public static List<Map<String, Object>> rows(String table, String key, Object value) {
		synchronized (store()) {
			return store().findAll(table, key, value);
		}
	}

	/** Adds a row with the next id. */
	public static Map<String, Object> insert(String table, Object... kv) {
		synchronized (store()) {
			return store().insert(table, Store.obj(kv));
		}
	}

	public static String login(int id) {
		synchronized (store()) {
			return (String) store().find("users", "id", id).get("login");
		}
	}
}
