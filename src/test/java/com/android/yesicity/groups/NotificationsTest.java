/*
 * Checks that notifications are paged, marked read page by page, and lead to the user who caused
 * them. The test puts eleven unread notifications in the store, ten "joined your group" entries
 * and one newer "followed you". It then compares the hub's unread badge with the count of unread
 * rows in the store after each page loads.
 */
package com.android.yesicity.groups;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.groups.Groups.insert;
import static com.android.yesicity.groups.Groups.loadMore;
import static com.android.yesicity.groups.Groups.newUser;
import static com.android.yesicity.groups.Groups.scrollTop;
import static com.android.yesicity.groups.Groups.signInNew;
import static com.android.yesicity.groups.Groups.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.NotificationListFragment;
import com.android.yesicity.fragment.UserInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * A row counts as unread unless its read value is exactly Boolean.TRUE, so a missing or null
	 * value counts as unread.
	 */
	private static int unread(int me) {
		int n = 0;
		for (Map<String, Object> row : rows("notifications", "user_id", me)) {
			if (!Boolean.TRUE.equals(row.get("read"))) n++;
		}
		return n;
	}

	@Test
	public void notificationsArePagedMarkedReadAndLeadToTheActor() throws Exception {
		int me = signInNew("n1");
		int fay = newUser("fay");
		int gus = newUser("gus");
		// The minute digit i from 0 to 9 gives the ten join notifications distinct, ordered times,
		// all older than the follow notification.
		for (int i = 0; i < 10; i++) {
			insert("notifications", "user_id", me, "actor_id", gus, "notifyable_id", 1, "notifyable_type", "Group",
					"notify_type", "join_group", "read", false, "created_at", "2014-06-01T09:0" + i + ":00+08:00");
		}
		insert("notifications", "user_id", me, "actor_id", fay, "notifyable_id", fay, "notifyable_type", "User",
				"notify_type", "follow", "read", false, "created_at", "2014-06-02T09:00:00+08:00");
		final MainActivity hub = openHub();
		final TextView badge = (TextView) hub.findViewById(R.id.notification_unread_num);
		click(hub, R.id.notification_relativelayout);
		// After the first page, 1 remains unread: 11 rows minus a first page of 10, which are
		// marked read as they are shown.
		waitFor(() -> "1".equals(badge.getText().toString()));
		// Scrolls back to the first row, so the newest rows can be found on screen.
		scrollTop(hub, R.id.notification_list);
		assertTrue(shows(hub, "开始关注你了."));
		assertTrue(shows(hub, "加入了你的小组"));
		assertEquals(1, unread(me));
		loadMore(hub, R.id.notification_list);
		// Loading the last row marks it read: 1 - 1 = 0.
		waitFor(() -> "0".equals(badge.getText().toString()));
		assertEquals(0, unread(me));
		// Tapping a join notification keeps the notification list on top.
		tapRow(hub, R.id.notification_list, "加入了你的小组");
		assertTrue(top(hub) instanceof NotificationListFragment);
		scrollTop(hub, R.id.notification_list);
		tapRow(hub, R.id.notification_list, login(fay));
		assertTrue(top(hub) instanceof UserInfoFragment);
		// The user info screen receives the follower's id as its user_id argument.
		assertEquals(fay, top(hub).getArguments().getInt("user_id"));
	}
}
