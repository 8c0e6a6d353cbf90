package com.android.yesicity.events;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.widget.MyGallery;

import java.util.Map;

/** Small helpers for the event tests: views of a screen, opening an event, the store's rows. */
final class Events {
	private Events() {
	}

	static <T extends View> T view(Fragment f, int id) {
		return (T) f.getView().findViewById(id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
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
