/*
 * Robolectric tests that sign in as Alice, open the main hub and follow its video menu and its art
 * and houses specials through their lists into the player or detail screens. At each step they
 * check which fragment is on top and which rows are shown. The helpers build on each other:
 * openSpecial reaches a special's menu, tile opens one of its lists, list waits for rows, and
 * opensDetail joins them and taps the only row. Each test starts with a fresh sign-in, so no state
 * carries over from one test to the next.
 */
package com.android.yesicity.timeline;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.timeline.TimelineTest.tap;
import static com.android.yesicity.timeline.TimelineTest.text;
import static com.android.yesicity.timeline.TimelineTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VideoPalyerActivity;
import com.android.yesicity.fragment.ArtMenuFragment;
import com.android.yesicity.fragment.DealDetailFragment;
import com.android.yesicity.fragment.DealForSpecialFragment;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.EventForSpecialFragment;
import com.android.yesicity.fragment.GroupForSpecialFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.HousesMenuFragment;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.fragment.ItemsForSpecialFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.fragment.ShopForSpecialFragment;
import com.android.yesicity.fragment.VideoCategoryListFragment;
import com.android.yesicity.fragment.VideoListFragment;
import com.android.yesicity.global.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAndSpecialTest {

	/**
	 * Returns only once the list has at least one row, so callers can assert on rows straight
	 * away; the fragment must already have a view, or getView() gives null here.
	 */
	static ListView list(Fragment f, int id) throws Exception {
		final ListView list = (ListView) f.getView().findViewById(id);
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	/** Opens a special from the left menu and waits until its lists have arrived. */
	static MainActivity openSpecial(int menuEntry) throws Exception {
		signInAlice();
		final MainActivity hub = openHub();
		click(hub, menuEntry);
		// The loading dialog is found by its tag, and the wait ends once it is gone, so callers
		// get the hub only after the special has finished updating.
		waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(Constant.UPDATING_DIALOG_FRAGMENT) == null);
		return hub;
	}

	/** Taps a tile of the special's menu and returns the list it opens. */
	static Fragment tile(MainActivity hub, int tile, Class<?> screen) {
		click(hub, tile);
		// Fails here if the tile opened a different screen, before any list lookup can fail with a
		// less clear error.
		assertEquals(screen, top(hub).getClass());
		return top(hub);
	}

	/**
	 * Checks one list screen from start to finish: its header shows the given string resource, its
	 * list holds exactly one row containing rowText, and tapping that row puts the expected detail
	 * fragment on top.
	 */
	static void opensDetail(MainActivity hub, int tileId, Class<?> listScreen, int title, String rowText, Class<?> detail) throws Exception {
		Fragment f = tile(hub, tileId, listScreen);
		assertEquals(hub.getString(title), text(f.getView(), R.id.item_title));
		ListView list = list(f, R.id.item_sort_list);
		// Exactly one row; for shops this is what "listed once" means, so a duplicated shop row
		// fails here.
		assertEquals(1, list.getCount());
		assertNotNull(findText(list, rowText));
		tap(list, 0);
		assertEquals(detail, top(hub).getClass());
	}

	@Test
	public void videoMenuListsTheCategories() throws Exception {
		signInAlice();
		MainActivity hub = openHub();
		click(hub, R.id.video_layout);
		Fragment f = top(hub);
		assertEquals(VideoCategoryListFragment.class, f.getClass());
		ListView list = list(f, R.id.trade_list);
		// Exactly two categories, so an extra or missing one fails the test.
		assertEquals(2, list.getCount());
		assertNotNull(findText(list, "城市风光"));
		assertNotNull(findText(list, "美食探店"));
	}

	@Test
	public void aCategoryListsItsVideosAndOpensThePlayer() throws Exception {
		signInAlice();
		MainActivity hub = openHub();
		click(hub, R.id.video_layout);
		// Opens the first category; the title check below expects it to be 城市风光.
		tap(list(top(hub), R.id.trade_list), 0);
		Fragment f = top(hub);
		assertEquals(VideoListFragment.class, f.getClass());
		assertEquals("城市风光", text(f.getView(), R.id.title_txt));
		ListView videos = list(f, R.id.trade_list);
		// list() waits for only one row, so this also waits for the second video before searching.
		waitFor(() -> videos.getCount() == 2);
		assertNotNull(findText(videos, "三江口的夜晚"));
		tap(videos, 0);
		// A tapped video starts an activity rather than a fragment, so the intent is read from
		// Robolectric's record of started activities.
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(VideoPalyerActivity.class.getName(), intent.getComponent().getClassName());
		// The default of 0 differs from the expected 1, so a missing video_id extra fails.
		assertEquals(1L, intent.getLongExtra("video_id", 0));
		assertEquals("http://img.example/videos/1.png", intent.getStringExtra("video_thumb"));
		// Starts the player with that same intent and runs pending work, so an error in the
		// player's setup fails this test.
		Robolectric.buildActivity(VideoPalyerActivity.class, intent).setup();
		idle();
	}

	@Test
	public void artSpecialOpensItsFourLists() throws Exception {
		MainActivity hub = openSpecial(R.id.art_layout);
		assertEquals(ArtMenuFragment.class, top(hub).getClass());
		int[] tiles = { R.id.layout_items, R.id.layout_groups, R.id.layout_events, R.id.layout_shops };
		Class<?>[] screens = { ItemsForSpecialFragment.class, GroupForSpecialFragment.class,
				EventForSpecialFragment.class, ShopForSpecialFragment.class };
		String[] rows = { "青瓷茶具", "宁波摄影圈", "宁波当代艺术展", "老宁波海鲜馆" };
		// Tiles, screens and rows are matched by index; pressing back after each list returns to
		// the menu so the next tile can be clicked.
		for (int i = 0; i < tiles.length; i++) {
			assertNotNull(findText(list(tile(hub, tiles[i], screens[i]), R.id.item_sort_list), rows[i]));
			hub.onBackPressed();
			idle();
		}
	}

	@Test
	public void housesSpecialOpensItsFourLists() throws Exception {
		MainActivity hub = openSpecial(R.id.houses_layout);
		assertEquals(HousesMenuFragment.class, top(hub).getClass());
		// The houses menu uses grid squares; its third square opens deals where the art menu opens
		// events.
		int[] tiles = { R.id.square_0_0, R.id.square_0_1, R.id.square_1_0, R.id.square_1_1 };
		Class<?>[] screens = { ItemsForSpecialFragment.class, GroupForSpecialFragment.class,
				DealForSpecialFragment.class, ShopForSpecialFragment.class };
		String[] rows = { "实木书桌", "新房装修交流", "海鲜双人套餐", "星光咖啡" };
		for (int i = 0; i < tiles.length; i++) {
			assertNotNull(findText(list(tile(hub, tiles[i], screens[i]), R.id.item_sort_list), rows[i]));
			hub.onBackPressed();
			idle();
		}
	}

	@Test
	public void specialEventsOpenTheEventDetail() throws Exception {
		// Event rows open the event detail screen, with the header showing the event string.
		opensDetail(openSpecial(R.id.art_layout), R.id.layout_events, EventForSpecialFragment.class,
				R.string.event, "宁波当代艺术展", EventDetailFragment.class);
	}

	@Test
	public void specialShopsAreListedOnceAndOpenTheShopDetail() throws Exception {
		opensDetail(openSpecial(R.id.art_layout), R.id.layout_shops, ShopForSpecialFragment.class,
				R.string.shop, "老宁波海鲜馆", ShopDetailFragment.class);
	}

	@Test
	public void specialItemsOpenTheItemDetail() throws Exception {
		opensDetail(openSpecial(R.id.houses_layout), R.id.square_0_0, ItemsForSpecialFragment.class,
				R.string.product, "实木书桌", ItemDetailFragment.class);
	}

	@Test
	public void specialDealsOpenTheDealDetail() throws Exception {
		opensDetail(openSpecial(R.id.houses_layout), R.id.square_1_0, DealForSpecialFragment.class,
				R.string.deals, "海鲜双人套餐", DealDetailFragment.class);
	}

	@Test
	public void specialGroupsOpenTheGroupsTopics() throws Exception {
		// Group rows open the group's topic list rather than a single detail screen.
		opensDetail(openSpecial(R.id.art_layout), R.id.layout_groups, GroupForSpecialFragment.class,
				R.string.group, "宁波摄影圈", GroupTopicsFragment.class);
	}
}
