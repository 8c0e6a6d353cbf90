/*
 * Checks the four counts in the right-hand user menu against rows written straight into the
 * in-process server store. It creates an account with a known access token and adds follows,
 * notifications and a message for it. It then signs in as that account and opens the menu.
 */
package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signIn;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class CountsTest {
	/**
	 * Set by the test before count is called; count reads views from this activity.
	 */
	private MainActivity hub;

	private String count(int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}

	@Test
	public void rightMenuShowsTheAccountsCounts() throws Exception {
		Store st = server().store;
		// The user is inserted with its own access token, and signIn later passes that same token
		// so the app's requests are made as this user.
		Map<String, Object> me = st.insert("users", Store.obj("email", "counts@example.com", "login", "counts",
				"name", "计数", "mobile", "", "city_name", "宁波", "sex", 0L, "avatar_url", "",
				"created_at", Store.now(), "password", "x", "access_token", "token-hub-counts"));
		Object id = me.get("id");
		// Two follows from this user and one follow of this user, so the menu should show 2
		// followed and 1 fan.
		st.insert("follows", Store.obj("user_id", id, "following_id", 1L));
		st.insert("follows", Store.obj("user_id", id, "following_id", 2L));
		st.insert("follows", Store.obj("user_id", 3L, "following_id", id));
		// Two unread notifications, expected as 2 in the notification badge.
		for (int i = 0; i < 2; i++) {
			st.insert("notifications", Store.obj("user_id", id, "actor_id", 2L, "notifyable_id", 2L,
					"notifyable_type", "User", "notify_type", "follow", "read", false,
					"created_at", Store.now(), "updated_at", Store.now()));
		}
		// One unread message, expected as 1 in the message badge.
		st.insert("messages", Store.obj("sender_id", 2L, "receiver_id", id, "subject", "你好", "body", "在吗",
				"state", "unread", "created_at", Store.now()));
		signIn(((Number) id).intValue(), "token-hub-counts", "counts");
		hub = openHub();
		click(hub, R.id.to_user);
		// The test waits only for the notification count, then reads the other three counts
		// directly.
		waitFor(() -> "2".equals(count(R.id.notification_unread_num)));
		assertEquals("2", count(R.id.follow_num));
		assertEquals("1", count(R.id.fan_num));
		assertEquals("1", count(R.id.msg_unread_num));
	}
}
