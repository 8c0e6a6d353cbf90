package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;

import com.android.yesicity.AppTestSupport;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.global.Constant;

import java.util.Map;

import yesicity.server.Store;

/** Helpers for the people tests: own users on the stand-in, the top screen, waiting for a profile. */
final class People {
	private People() {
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

	static Fragment top(MainActivity hub) {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static boolean listShows(MainActivity hub, int listId, String text) {
		return findText(top(hub).getView().findViewById(listId), text) != null;
	}

	/** Waits until the profile on top has its header, follow state and first timeline page (no request left running). */
	static void waitProfile(final MainActivity hub) throws Exception {
		waitFor(() -> {
			View v = top(hub) instanceof UserInfoFragment ? top(hub).getView() : null;
			return v != null && v.findViewById(R.id.register_date_text).isShown()
					&& !Integer.valueOf(Constant.STATE_LOADING).equals(((View) v.findViewById(R.id.loading_text).getParent()).getTag())
					&& (v.findViewById(R.id.follow_btn).isShown() || v.findViewById(R.id.edit_user_img).isShown());
		});
	}
}
