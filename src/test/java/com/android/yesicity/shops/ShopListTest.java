/*
 * Robolectric tests for the shop lists reached from the hub: the featured, rank, nearby and
 * category tabs, the trade entries in the side menu, search, and pull-to-refresh. openShops opens
 * the shop tab and returns its ListView; the tabs swap rows within that same view, so tests keep
 * one reference across tab clicks. detailName asserts that a tap led to ShopDetailFragment and
 * returns the name once it has loaded. Some tests change the server's store or the shadow location
 * before acting, and put the store back in finally blocks.
 */
package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.context;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.shops.Shops.list;
import static com.android.yesicity.shops.Shops.rows;
import static com.android.yesicity.shops.Shops.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.CategoryChildFragment;
import com.android.yesicity.fragment.CategoryFragment;
import com.android.yesicity.fragment.NearbyShopListFragment;
import com.android.yesicity.fragment.SearchShopFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.fragment.ShopListFragment;
import com.android.yesicity.global.Constant;
import com.android.yesicity.widget.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
	/**
	 * Hub activity from setUp; screens are read from it through top(hub).
	 */
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	private ListView openShops() throws Exception {
		// Waits for a shop every tab's first page shows, so the returned list is loaded before the
		// test switches tabs.
		click(hub, R.id.shop_layout);
		final ListView lv = list(top(hub), R.id.shop_list);
		waitForRow(lv, "老宁波海鲜馆");
		return lv;
	}

	private String detailName() throws Exception {
		final Fragment f = top(hub);
		assertTrue(f instanceof ShopDetailFragment);
		// The name header is empty until the shop's request answers, so this waits before reading
		// it.
		waitFor(() -> ((TextView) f.getView().findViewById(R.id.name_text)).getText().length() > 0);
		return ((TextView) f.getView().findViewById(R.id.name_text)).getText().toString();
	}

	/** Pulls the list down past its header and lets go, then waits until the indicator closes. */
	private void pullToRefresh() throws Exception {
		// Each MotionEvent gets the same down and event time t; only the action and the y value
		// change, from 0 to 2000.
		PullDownView pdv = (PullDownView) top(hub).getView().findViewById(R.id.shop_pd_list);
		long t = SystemClock.uptimeMillis();
		pdv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pdv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		assertEquals(180f, pdv.findViewById(R.id.iv).getRotation(), 0); // far enough to refresh on release
		pdv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
		final View spinner = pdv.findViewById(R.id.progress);
		// The progress view goes back to GONE when the refresh request has answered.
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void featuredShopsLoadPageByPageUnderTheAdBanner() throws Exception {
		final ListView lv = openShops();
		// The featured tab's first page shows 5 shops.
		assertEquals(5, rows(lv));
		click(hub, R.id.selected_title);
		// The featured tab has one list header, the ads banner.
		assertEquals(1, lv.getHeaderViewsCount());
		final Gallery ads = (Gallery) top(hub).getView().findViewById(R.id.ads_gallery);
		waitFor(() -> ads.getAdapter().getCount() == 2);
		// The last adapter position binds the footer; clicking it loads the next page, taking the
		// list from 5 to 7 rows.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(lv) == 7);
		assertTrue(row(lv, "重庆火锅") >= 0);
	}

	@Test
	public void aFailedPageCanBeLoadedAgain() throws Exception {
		final ListView lv = openShops();
		// The footer view is bound once and reused, because its tag carries the load state that
		// the test polls.
		final View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		List<Map<String, Object>> shops = server().store.table("shops");
		synchronized (server().store) {
			shops.add(null); // the stand-in answers 500 while a row is broken
		}
		// The finally block takes the broken row out even if the wait times out, so the store is
		// left as it was.
		try {
			footer.performClick();
			// After the failed request, the footer's tag goes back to Constant.STATE_CANLOADMORE,
			// meaning another click may retry.
			waitFor(() -> Integer.valueOf(Constant.STATE_CANLOADMORE).equals(footer.getTag()));
		} finally {
			synchronized (server().store) {
				shops.remove(null);
			}
		}
		// With the store put back, the same footer loads the page and the list reaches 7 rows.
		footer.performClick();
		waitFor(() -> rows(lv) == 7);
	}

	@Test
	public void anAdOpensItsShop() throws Exception {
		openShops();
		final Gallery ads = (Gallery) top(hub).getView().findViewById(R.id.ads_gallery);
		waitFor(() -> ads.getAdapter().getCount() == 2);
		// Position 1 is the second ad in the banner.
		ads.performItemClick(null, 1, 1);
		assertEquals("天一影城", detailName());
	}

	@Test
	public void topTabListsShopsAndOpensTheOneTapped() throws Exception {
		ListView lv = openShops();
		// The rank tab replaces the rows of the same ListView, so lv is still the view to read.
		click(hub, R.id.rank_title);
		waitForRow(lv, "天一影城");
		assertEquals(7, rows(lv));
		clickRow(lv, "星光咖啡");
		assertEquals("星光咖啡", detailName());
	}

	@Test
	public void nearbyTabListsShopsAroundTheUserAndOpensTheOneTapped() throws Exception {
		// The last known GPS location is set on the shadow LocationManager before the shop tab
		// opens, so the nearby tab finds it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(29.87);
		here.setLongitude(121.55);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ListView lv = openShops();
		click(hub, R.id.nearby_title);
		waitForRow(lv, "麦乐汉堡");
		// row returns -1 when no row holds the text, so this asserts that a shop the other tabs
		// list is left out here.
		assertEquals(-1, row(lv, "川味小馆"));
		clickRow(lv, "麦乐汉堡");
		assertEquals("麦乐汉堡", detailName());

		// The side menu's nearby entry opens its own screen, NearbyShopListFragment, and the same
		// shop stays absent there.
		click(hub, R.id.nearby_shop);
		assertTrue(top(hub) instanceof NearbyShopListFragment);
		ListView near = list(top(hub), R.id.shop_list);
		waitForRow(near, "天一影城");
		assertEquals(-1, row(near, "川味小馆"));
	}

	@Test
	public void shopsByTradeFromTheMenuTheCategoryTabAndTheTradeList() throws Exception {
		// The food entry in the side menu opens a shop list filtered by that trade, holding 3
		// shops.
		click(hub, R.id.trade_food);
		ListView lv = list(top(hub), R.id.shop_list);
		waitForRow(lv, "川味小馆");
		assertEquals(3, rows(lv));
		clickRow(lv, "川味小馆");
		assertEquals("川味小馆", detailName());

		lv = openShops();
		click(hub, R.id.category_title);
		// The category tab first lists trade names as rows; picking a trade and then a sub-trade
		// replaces them with that sub-trade's shops.
		waitForRow(lv, "美食");
		clickRow(lv, "美食");
		clickRow(lv, "火锅");
		// The new top fragment's list is read here, while the assertion below reads lv, so both
		// views must show the single shop.
		waitFor(() -> rows(list(top(hub), R.id.shop_list)) == 1);
		assertTrue(row(lv, "重庆火锅") >= 0);

		// The more entry leads from CategoryFragment through CategoryChildFragment to a
		// ShopListFragment for the sub-trade picked.
		click(hub, R.id.trade_more);
		assertTrue(top(hub) instanceof CategoryFragment);
		ListView trades = list(top(hub), R.id.trade_list);
		waitForRow(trades, "KTV");
		clickRow(trades, "KTV");
		assertTrue(top(hub) instanceof CategoryChildFragment);
		clickRow(list(top(hub), R.id.trade_list), "量贩KTV");
		assertTrue(top(hub) instanceof ShopListFragment);
		ListView ktv = list(top(hub), R.id.shop_list);
		waitForRow(ktv, "欢唱KTV");
		assertEquals(1, rows(ktv));
	}

	@Test
	public void refreshingAMenuTradeKeepsItsShops() throws Exception {
		click(hub, R.id.trade_food);
		ListView lv = list(top(hub), R.id.shop_list);
		waitForRow(lv, "川味小馆");
		// A refresh of a list opened from a menu trade must keep that trade's filter, so the same
		// 3 shops come back.
		pullToRefresh();
		assertEquals(3, rows(lv));
		assertTrue(row(lv, "川味小馆") >= 0);
	}

	@Test
	public void categoryTabRefreshesAndRankTabLeavesAPickedTrade() throws Exception {
		final ListView lv = openShops();
		click(hub, R.id.category_title);
		waitForRow(lv, "美食");
		// The first refresh runs on the category rows; the second runs after a sub-trade is picked
		// and must keep its single shop.
		pullToRefresh();
		clickRow(lv, "美食");
		clickRow(lv, "火锅");
		waitFor(() -> rows(lv) == 1 && row(lv, "重庆火锅") >= 0);
		pullToRefresh();
		assertEquals(1, rows(lv));
		// Switching to the rank tab drops the picked trade, and the unfiltered 7 shops return.
		click(hub, R.id.rank_title);
		waitForRow(lv, "天一影城");
		assertEquals(7, rows(lv));
	}

	@Test
	public void searchFindsShopsByNameWithTheirStars() throws Exception {
		openShops();
		click(hub, R.id.search_shop);
		Fragment f = top(hub);
		assertTrue(f instanceof SearchShopFragment);
		((EditText) f.getView().findViewById(R.id.search_edit)).setText("川味");
		f.getView().findViewById(R.id.search_btn).performClick();
		ListView lv = list(f, R.id.shops_listview);
		waitForRow(lv, "川味小馆");
		assertEquals(1, rows(lv));
		// A fresh view is bound for row 0 so its star image can be checked.
		ImageView stars = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.points_imageview);
		// The stars come from the shop's rating; the shadow drawable records the resource it was
		// created from, here stars35.
		assertEquals(R.drawable.stars35, shadowOf(stars.getDrawable()).getCreatedFromResId());
		clickRow(lv, "川味小馆");
		assertEquals("川味小馆", detailName());
	}
}
