/*
 * Tests for the user search screen. setUp signs in the fixed account, opens the hub and clicks the
 * search entry, so every test starts on that screen with an empty query. They check that a query
 * matches by name and opens the chosen profile, that a blank query is refused with a toast, and
 * that a reply arriving after the user has moved on does not disturb the new screen.
 */
package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.people.People.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.FollowersAndFansFragment;
import com.android.yesicity.fragment.UserInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
		click(hub, R.id.search_firend_relativelayout);
	}

	@Test
	public void searchFindsUsersAndOpensAProfile() throws Exception {
		((EditText) hub.findViewById(R.id.search_edit)).setText("car");
		click(hub, R.id.search_btn);
		waitFor(() -> shows(hub, "carol"));
		assertFalse(shows(hub, "bob"));
		assertFalse(hub.findViewById(R.id.loading_text).isShown());
		tapRow(hub, R.id.users_listview, "carol");
		assertTrue(top(hub) instanceof UserInfoFragment);
		// The profile receives its user through the user_id argument. The value 3 is carol's id,
		// the same id MySeatOrdersTest signs in with.
		assertEquals(3, top(hub).getArguments().getInt("user_id"));
		People.waitProfile(hub);
		assertTrue(shows(hub, "女"));
	}

	@Test
	public void blankSearchIsRefused() throws Exception {
		click(hub, R.id.search_btn);
		waitFor(() -> "q 不能为空".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSearchFailingAfterLeavingTheScreenIsDropped() throws Exception {
		// The search is sent with an empty query, and the test switches to the follow screen
		// before idling, so the search's reply arrives after the switch. The sleep gives that
		// reply time to come back, and the second idle runs its callback. The test passes only if
		// the followers fragment is still on top and nothing throws.
		hub.findViewById(R.id.search_btn).performClick();
		hub.findViewById(R.id.follow_layout).performClick();
		idle();
		Thread.sleep(500);
		idle();
		assertTrue(top(hub) instanceof FollowersAndFansFragment);
	}
}
