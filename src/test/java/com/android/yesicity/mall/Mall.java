package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.AppTestSupport;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.global.Constant;

import java.util.List;
import java.util.Map;

/** Helpers for the mall tests: the hub's screen on top, list rows by text, the stand-in's rows. */
final class Mall {
	private Mall() {
	}

	/** Signs in alice, opens the hub, lets its first screen (the timeline) load, then opens the given menu entry. */
	static MainActivity hubAt(int menuId) throws Exception {
		signInAlice();
		return openAt(menuId);
	}

	/** Opens the hub as the signed-in user, lets the timeline load, then opens the given menu entry. */
	static MainActivity openAt(int menuId) throws Exception {
		final MainActivity hub = openHub();
		final ListView timeline = (ListView) view(hub, R.id.timeline_list);
		waitFor(() -> !Integer.valueOf(Constant.STATE_LOADING).equals(timeline.getAdapter().getView(timeline.getAdapter().getCount() - 1, null, timeline).getTag()));
		click(hub, menuId);
		return hub;
	}

	static View view(MainActivity hub, int id) {
		return top(hub).getView().findViewById(id);
	}

	static void tap(MainActivity hub, int id) {
		view(hub, id).performClick();
		idle();
	}

	static String text(MainActivity hub, int id) {
		return ((TextView) view(hub, id)).getText().toString();
	}

	/** All texts of a view tree, joined by "|". */
	static String texts(View v) {
		if (v.getVisibility() == View.GONE) {
			return "";
		}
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

	/** The rows of a list (header and footer left out), their texts joined. */
	static String rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(texts(a.getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	static int row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			if (texts(a.getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void waitForRow(final ListView lv, final String text) throws Exception {
		waitFor(() -> row(lv, text) >= 0);
	}

	static void clickRow(ListView lv, String text) {
		int p = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		idle();
	}

	/** Taps the grid cell (of the mall's two-column list) showing this item name. */
	static void clickCell(ListView lv, String name) {
		View rowView = lv.getAdapter().getView(row(lv, name), null, lv);
		for (int i = 0; i < ((ViewGroup) rowView).getChildCount(); i++) {
			View cell = ((ViewGroup) rowView).getChildAt(i);
			if (texts(cell).contains(name)) {
				cell.performClick();
			}
		}
		idle();
	}

	static List<Map<String, Object>> find(String table, String key, Object value) {
		synchronized (store()) {
			return store().findAll(table, key, value);
		}
	}

	/** Signs in a new user of the stand-in, with one mailing address or none; returns the user's id. */
	static long signInNewBuyer(boolean withAddress) {
		Map<String, Object> u;
		synchronized (store()) {
			String login = "buyer" + store().nextId("users");
			u = insert("users", "email", login + "@example.com", "login", login, "name", "买家", "mobile", "",
					"sex", 1L, "avatar_url", "", "created_at", "2014-06-01T09:00:00+08:00", "password", "pw", "access_token", "token-" + login);
			if (withAddress) insert("user_addresses", "user_id", u.get("id"), "name", "买家", "mobile", "13900000000", "address", "宁波市北仑区明州路9号", "postcode", "315800");
		}
		AppTestSupport.signIn(((Number) u.get("id")).intValue(), (String) u.get("access_token"), (String) u.get("login"));
		return ((Number) u.get("id")).longValue();
	}
}
