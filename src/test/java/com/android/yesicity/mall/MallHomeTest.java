/*
 * Covers the mall home: the ads strip, the two-column item grid, its sort tabs and footer paging,
 * and the coupon list. addFillers puts 55 low-selling items into the store once. Sorting by sales
 * then pushes them past the first page of 50 items, so the footer must fetch them.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.row;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.YCItemsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

	/** 55 low-selling items (sold 1..55, price 201..255) so the grid has a second page of 50. */
	private static synchronized void addFillers() {
		// This check lets the filler insert happen only once per store. The method is synchronized
		// so two callers can't both pass it.
		if (!Mall.find("items", "name", "填充商品-001").isEmpty()) {
			return;
		}
		// Filler i gets a three-digit number in its name, price 200+i and i sales; i=1 gives
		// 201.00 and one sale.
		for (int i = 1; i <= 55; i++) {
			insert("items", "name", String.format("填充商品-%03d", i), "price", (200 + i) + ".00", "sold_count", i,
					"amount_count", 1, "created_at", "2013-01-01T10:00:00+08:00", "skus", new java.util.ArrayList<Object>());
		}
	}

	@Test
	public void mallShowsSeasonStripGridSortsPagesAndCoupons() throws Exception {
		addFillers();
		MainActivity hub = hubAt(R.id.product_layout);
		assertTrue(top(hub) instanceof YCItemsListFragment);
		final ListView grid = (ListView) view(hub, R.id.item_sort_list);
		waitFor(() -> row(grid, "宁波汤圆") >= 0 && ((ViewGroup) view(hub, R.id.ads_parent)).getChildCount() > 0);
		assertEquals(2, ((ViewGroup) view(hub, R.id.ads_parent)).getChildCount());
		assertTrue(rows(grid).startsWith("宁波汤圆|￥25.00|宁波年糕礼盒|￥38.00|"));
		// Half a second more of sleeping and idling lets further loading settle before the count
		// is checked.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		// The adapter count less two is the row count. 25 rows of two cells hold the 50 items of
		// one page.
		assertEquals(25, grid.getAdapter().getCount() - 2);

		tap(hub, R.id.time_title);
		waitFor(() -> rows(grid).startsWith("奉化水蜜桃|￥58.00|宁波汤圆|"));

		tap(hub, R.id.sold_title);
		waitFor(() -> rows(grid).startsWith("奉化水蜜桃|￥58.00|宁波年糕礼盒|"));
		assertEquals(25, grid.getAdapter().getCount() - 2);
		// After sorting by sales the fillers are outside the first page.
		assertEquals(-1, row(grid, "填充商品-001|"));
		// The footer loads page 2 in the same (sold) order.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		waitFor(() -> row(grid, "填充商品-001|") >= 0);
		// This listed item shows ￥面议 in place of a numeric price.
		assertTrue(rows(grid).contains("慈溪杨梅|￥面议|"));

		tap(hub, R.id.coupons);
		final ListView coupons = (ListView) view(hub, R.id.item_coupon_list);
		waitFor(() -> row(coupons, "星光咖啡50元代金券") >= 0);
		assertTrue(rows(coupons).contains("欢唱KTV三小时欢唱券|2014-05-01到2014-09-30|"));
		idle();
	}
}
