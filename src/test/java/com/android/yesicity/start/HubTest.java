/*
 * Robolectric tests for MainActivity as a hub: the side menus, the title bar shown for some menu
 * screens, and the fragment back stack. Each test signs in and opens the hub in setUp, then reads
 * the fragment in the main_parents container through top(). Menu clicks go through
 * AppTestSupport.click, while direct stack calls such as directToFragment and onNavBackClick are
 * followed by idle, so the queued fragment transactions have run before the assertions.
 */
package com.android.yesicity.start;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.EventListFragment;
import com.android.yesicity.fragment.FollowersAndFansFragment;
import com.android.yesicity.fragment.SearchFragment;
import com.android.yesicity.fragment.ShopListFragment;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.fragment.VideoCategoryListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
	/**
	 * Hub activity opened in setUp, fresh for each test.
	 */
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	private Fragment top() {
		// The screen shown now is whatever fragment sits in the main_parents container.
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	@Test
	public void hubStartsOnTheTimelineAndItsMenusOpenScreens() {
		assertTrue(top() instanceof TimelineFragment);
		View left = hub.findViewById(R.id.feed_layout);
		// openMenu shows the left menu, whose root is feed_layout.
		hub.openMenu();
		assertTrue(left.isShown());
		click(hub, R.id.event_layout);
		assertTrue(top() instanceof EventListFragment);
		// Picking a menu entry also closes the menu.
		assertFalse(left.isShown());
		click(hub, R.id.trade_cafe);
		assertTrue(top() instanceof ShopListFragment);
		// The cafe entry opens the shop list with trade_category_state 2 in its arguments, which
		// selects that trade.
		assertEquals(2, top().getArguments().getInt("trade_category_state"));
		click(hub, R.id.video_layout);
		assertTrue(top() instanceof VideoCategoryListFragment);
		click(hub, R.id.fan_layout);
		assertTrue(top() instanceof FollowersAndFansFragment);
		// The fans entry opens FollowersAndFansFragment with type 1 in its arguments.
		assertEquals(1, top().getArguments().getInt("type"));
	}

	@Test
	public void menuScreensWithoutAMenuButtonGetTheHubsTitleBar() {
		View title = hub.findViewById(R.id.title_layout);
		// The hub's title bar is hidden while the timeline is shown.
		assertFalse(title.isShown());
		click(hub, R.id.search_firend_relativelayout);
		assertTrue(top() instanceof SearchFragment);
		assertTrue(title.isShown());
		assertEquals(hub.getString(R.string.search_friends),
				((TextView) hub.findViewById(R.id.txt_title)).getText().toString());
		// A screen pushed on top of the search screen hides the hub's title bar again, and going
		// back shows it.
		hub.directToFragment(top(), new SearchFragment());
		idle();
		assertFalse(title.isShown());
		hub.onNavBackClick();
		idle();
		assertTrue(title.isShown());
		// nav_img1 sits in the hub's title bar and opens the left menu; choosing feed_layout there
		// returns to the timeline, which hides the bar.
		click(hub, R.id.nav_img1);
		assertTrue(hub.findViewById(R.id.feed_layout).isShown());
		click(hub, R.id.feed_layout);
		assertFalse(title.isShown());
	}

	@Test
	public void everyMenuScreenLeadsBackToTheMenus() throws Exception {
		// Each entry and the way back on its screen: the hub's title bar, or the screen's own back.
		int[][] ways = { { R.id.avatar_top_part, R.id.nav_img1 }, { R.id.follow_layout, R.id.nav_img1 },
				{ R.id.mymailingaddress_relativelayout, R.id.nav_img1 }, { R.id.msg_relativelayout, R.id.nav_back },
				{ R.id.notification_relativelayout, R.id.nav_back }, { R.id.myorder_relativelayout, R.id.nav_back },
				{ R.id.nearby_shop, R.id.nav_back }, { R.id.art_layout, R.id.nav_back },
				{ R.id.houses_layout, R.id.nav_back }, { R.id.trade_more, R.id.cancel_text } };
		for (int[] way : ways) {
			click(hub, way[0]);
			// The screen's requests answer while it is shown (their callbacks hold it weakly).
			Thread.sleep(200);
			idle();
			// nav_img1 belongs to the hub's title bar, so it is looked up in the activity; every
			// other back view lives in the screen's own layout.
			View back = way[1] == R.id.nav_img1 ? hub.findViewById(way[1]) : top().getView().findViewById(way[1]);
			assertTrue(back.isShown());
			back.performClick();
			idle();
			// Each way back must end with the left menu shown.
			assertTrue(hub.findViewById(R.id.feed_layout).isShown());
		}
		click(hub, R.id.fan_layout);
		// After the loop, the fans screen still sets the hub's title to its own string.
		assertEquals(hub.getString(R.string.fan), ((TextView) hub.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void fragmentStackGoesForwardAndBack() {
		FragmentManager fm = hub.getSupportFragmentManager();
		Fragment root = top();
		SearchFragment search = new SearchFragment();
		SearchFragment second = new SearchFragment();
		// The first push from the root gets the back stack name first_stack_state; a later push
		// takes the name given, here second_state.
		hub.directToFragment(root, search);
		idle();
		hub.directToFragment(search, second, "second_state");
		idle();
		assertEquals(2, fm.getBackStackEntryCount());
		assertEquals("first_stack_state", fm.getBackStackEntryAt(0).getName());
		// Pushing hides the fragment below instead of removing it, so it comes back with its state
		// when the stack is popped.
		assertTrue(search.isHidden());
		hub.onNavBackClick();
		idle();
		assertEquals(1, fm.getBackStackEntryCount());
		assertFalse(search.isHidden());
		hub.directToFragment(search, new SearchFragment());
		idle();
		// Popping to first_stack_state also pops that entry itself, so the count reaches 0 and the
		// root is shown again.
		hub.backToState("first_stack_state");
		idle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertTrue(top() == root);
		hub.directToFragment(root, new SearchFragment());
		idle();
		// No idle follows, so popStackWithoutAnimation must have emptied the stack by the time it
		// returns.
		hub.popStackWithoutAnimation();
		assertEquals(0, fm.getBackStackEntryCount());
	}

	@Test
	public void backClosesAnOpenMenuFirst() {
		// onRightNavBackClick opens the right menu, whose root is follow_layout.
		hub.onRightNavBackClick();
		View right = hub.findViewById(R.id.follow_layout);
		assertTrue(right.isShown());
		// While a menu is open, back only closes it and leaves the activity running.
		hub.onBackPressed();
		assertFalse(right.isShown());
		assertFalse(hub.isFinishing());
	}
}
