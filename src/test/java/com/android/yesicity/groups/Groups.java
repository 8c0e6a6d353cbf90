package com.android.yesicity.groups;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.store;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.AppTestSupport;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import yesicity.server.Store;

/** Helpers for the group, message and notification tests: own rows on the stand-in, the top screen, rows, photos. */
final class Groups {
	private Groups() {
	}

	/** Adds a row with the next id; returns its id. */
	static long insert(String table, Object... kv) {
		synchronized (store()) {
			return ((Number) store().insert(table, Store.obj(kv)).get("id")).longValue();
		}
	}

	/** Adds a user whose login is prefix+id and token "token-"+login; returns its id. */
	static int newUser(String prefix) {
		synchronized (store()) {
			String login = prefix + store().nextId("users");
			return (int) insert("users", "email", login + "@example.com", "login", login, "name", login, "mobile", "",
					"sex", 1L, "avatar_url", "", "created_at", "2014-06-01T09:00:00+08:00", "password", "pw",
					"access_token", "token-" + login);
		}
	}

	/** Adds a user and signs in as it; returns its id. */
	static int signInNew(String prefix) {
		int id = newUser(prefix);
		AppTestSupport.signIn(id, "token-" + login(id), login(id));
		return id;
	}

	/** A group in the section with the given members; returns its id. */
	static long newGroup(String name, long section, int... members) {
		long id = insert("groups", "section_id", section, "name", name, "summary", name + "的简介",
				"cover", Store.obj("url", ""), "created_at", "2014-06-01T09:00:00+08:00");
		for (int m : members) {
			insert("group_users", "group_id", id, "user_id", m);
		}
		return id;
	}

	static Fragment top(MainActivity hub) {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static String text(MainActivity hub, int id) {
		return ((TextView) top(hub).getView().findViewById(id)).getText().toString();
	}

	static void clickTop(MainActivity hub, int id) {
		top(hub).getView().findViewById(id).performClick();
		idle();
	}

	/** Scrolls the list back to its first row, as a user would. */
	static void scrollTop(MainActivity hub, int listId) {
		((ListView) top(hub).getView().findViewById(listId)).setSelection(0);
		idle();
	}

	/** Taps the list's load-more footer. */
	static void loadMore(MainActivity hub, int listId) {
		ListView list = (ListView) top(hub).getView().findViewById(listId);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idle();
	}

	/** Picks a photo from the album in the picker dialog, then answers the crop with a bitmap. */
	static void pickPhoto(MainActivity hub) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowActivity activity = shadowOf((Activity) hub);
		Intent pick = activity.getNextStartedActivityForResult().intent;
		File photo = File.createTempFile("album", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		Intent crop = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		idle();
	}
}
