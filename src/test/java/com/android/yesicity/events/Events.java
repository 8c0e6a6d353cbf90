package com.android.yesicity.events;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.widget.MyGallery;

import java.util.Map;

/** Small helpers for the event tests: the screen on top, rows by their text, the store's rows. */
final class Events {
	private Events() {
	}

	static Fragment top(MainActivity hub) {
		idle();
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static <T extends View> T view(Fragment f, int id) {
		return (T) f.getView().findViewById(id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	static String texts(View v) {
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
	static int row(AdapterView<?> lv, String text) {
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

	static void clickRow(AdapterView<?> lv, String text) {
		int p = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		idle();
	}

	/** Opens the events screen from the hub's left menu and waits for its gallery. */
	static MyGallery openGallery(MainActivity hub) throws Exception {
		click(hub, R.id.event_layout);
		final MyGallery gallery = view(top(hub), R.id.event_gallery);
		waitFor(() -> gallery.getAdapter().getCount() >= 4);
		return gallery;
	}

	/** Opens an event's detail from the gallery and waits until its comments and status have loaded. */
	static Fragment openEvent(MainActivity hub, String title) throws Exception {
		clickRow(openGallery(hub), title);
		final Fragment f = top(hub);
		waitFor(() -> text(f, R.id.like_count).length() > 0);
		return f;
	}

	/** The store row of table whose event_id and user_id match, or null. */
	static Map<String, Object> stored(String table, long eventId, long userId) {
		synchronized (server().store) {
			for (Map<String, Object> m : server().store.findAll(table, "event_id", eventId)) {
				if (String.valueOf(userId).equals(String.valueOf(m.get("user_id")))) {
					return m;
				}
			}
		}
		return null;
	}
}
