/*
 * Tests the follow screens. The following and fans tabs must list the right users and filter them
 * by typed text, and tapping a fan must open that user's profile. Filtering an empty list must
 * leave one row. A list request that fails after the user has moved to another screen must leave
 * that screen on top. Users and follows are written to the server store through People before the
 * hub opens.
 */
package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.people.People.add;
import static com.android.yesicity.people.People.newUser;
import static com.android.yesicity.people.People.signInNew;
import static com.android.yesicity.people.People.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.SearchFragment;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.global.YesicityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowsTest {

	private static EditText searchBox(MainActivity hub, int listId) {
		// The search box is looked up inside the list's own view tree, so the list id decides
		// which tab's box is returned.
		return (EditText) ((ListView) top(hub).getView().findViewById(listId)).findViewById(R.id.search_edit);
	}

	@Test
	public void followingAndFansListsWithSearch() throws Exception {
		int me = signInNew("fo");
		int amy = newUser("amy", "");
		int ann = newUser("ann", "");
		int bea = newUser("bea", "");
		// me follows amy, while ann and bea follow me, so amy belongs on the following tab and ann
		// and bea on the fans tab.
		add("follows", "user_id", me, "following_id", amy);
		add("follows", "user_id", ann, "following_id", me);
		add("follows", "user_id", bea, "following_id", me);
		final MainActivity hub = openHub();
		click(hub, R.id.follow_layout);
		waitFor(() -> shows(hub, login(amy)));
		assertFalse(shows(hub, login(ann)));
		click(hub, R.id.fan_tab);
		waitFor(() -> shows(hub, login(ann)) && shows(hub, login(bea)));
		assertFalse(shows(hub, login(amy)));
		// Upper-case "BE" must still match bea's login and hide ann's, so the filter ignores case.
		searchBox(hub, R.id.fans_list).setText("BE");
		idle();
		assertTrue(shows(hub, login(bea)));
		assertFalse(shows(hub, login(ann)));
		tapRow(hub, R.id.fans_list, login(bea));
		assertTrue(top(hub) instanceof UserInfoFragment);
		// The profile receives the tapped user's id in its arguments.
		assertEquals(bea, top(hub).getArguments().getInt("user_id"));
		// Waits for the profile's loads to end, so no request is still running when the test ends.
		People.waitProfile(hub);
	}

	@Test
	public void filteringAnEmptyListShowsNothing() throws Exception {
		signInNew("lonely");
		final MainActivity hub = openHub();
		click(hub, R.id.follow_layout);
		// Typing waits until the box is enabled.
		waitFor(() -> searchBox(hub, R.id.followers_list).isEnabled());
		searchBox(hub, R.id.followers_list).setText("x");
		idle();
		// After filtering, the list still counts exactly one item.
		assertEquals(1, ((ListView) top(hub).getView().findViewById(R.id.followers_list)).getCount());
	}

	@Test
	public void aListFailingAfterLeavingTheScreenIsDropped() throws Exception {
		signInNew("gone");
		final MainActivity hub = openHub();
		((YesicityApplication) hub.getApplication()).sharedPreferences.edit().putString("access_token", "stale").commit();
		// With the token replaced by "stale", the follow list's request fails, and the second
		// click moves to the search screen straight away.
		hub.findViewById(R.id.follow_layout).performClick();
		hub.findViewById(R.id.search_firend_relativelayout).performClick();
		idle();
		// Gives the failed reply time to arrive; the search screen must still be on top
		// afterwards.
		Thread.sleep(500);
		idle();
		assertTrue(top(hub) instanceof SearchFragment);
	}
}
