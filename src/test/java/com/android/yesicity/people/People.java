package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.yesicity.AppTestSupport;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.UserInfoFragment;

import java.util.List;
import java.util.Map;

import yesicity.server.Store;

/** Helpers for the people tests: own users on the stand-in, the top screen, tapping a list row. */
final class People {
	private People() {
	}

	static Store store() {
		return server().store;
	}

	/** Adds a user whose login is prefix+id and token "token-"+login; returns its id. */
	static int newUser(String prefix, String mobile) {
		Store st = store();
		synchronized (st) {
			String login = prefix + st.nextId("users");
			Map<String, Object> u = st.insert("users", Store.obj("email", login + "@example.com", "login", login,
					"name", login, "mobile", mobile, "city_name", "宁波", "sex", 1L, "avatar_url", "",
					"created_at", "2014-06-01T09:00:00+08:00", "password", "pw", "access_token", "token-" + login));
			return ((Number) u.get("id")).intValue();
		}
	}

	static String login(int id) {
		synchronized (store()) {
			return (String) store().find("users", "id", id).get("login");
		}
	}

	/** Adds a user and signs in as it; returns its id. */
	static int signInNew(String prefix) {
		int id = newUser(prefix, "");
		AppTestSupport.signIn(id, "token-" + login(id), login(id));
		return id;
	}

	static void add(String table, Object... kv) {
		synchronized (store()) {
			store().table(table).add(Store.obj(kv));
		}
	}

	/** Adds a row with the next id. */
	static void insert(String table, Object... kv) {
		synchronized (store()) {
			store().insert(table, Store.obj(kv));
		}
	}

	static List<Map<String, Object>> rows(String table, String key, Object value) {
		synchronized (store()) {
			return store().findAll(table, key, value);
		}
	}

	static Fragment top(MainActivity hub) {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static View root(MainActivity hub) {
		return hub.getWindow().getDecorView();
	}

	static boolean shows(MainActivity hub, String text) {
		return findText(root(hub), text) != null;
	}

	static boolean listShows(MainActivity hub, int listId, String text) {
		return findText(top(hub).getView().findViewById(listId), text) != null;
	}

	/** Waits until the profile on top has its header, follow state and first timeline page (no request left running). */
	static void waitProfile(final MainActivity hub) throws Exception {
		waitFor(() -> {
			View v = top(hub) instanceof UserInfoFragment ? top(hub).getView() : null;
			return v != null && v.findViewById(R.id.register_date_text).isShown()
					&& !Integer.valueOf(2).equals(((View) v.findViewById(R.id.loading_text).getParent()).getTag())
					&& (v.findViewById(R.id.follow_btn).isShown() || v.findViewById(R.id.edit_user_img).isShown());
		});
	}

	/** Taps the row of the list that shows the text. */
	static void tapRow(MainActivity hub, int listId, String text) {
		ListView list = (ListView) top(hub).getView().findViewById(listId);
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}
}
