/*
 * Drives the deals screen end to end on the hub. It adds ten ended deals to the shared store once,
 * opens the deals entry, and checks that only current deals show at first. Tapping the state view
 * switches to past deals, and the footer pages in older ones. One past deal then opens its detail,
 * where the buy button starts the web page activity and the shop row opens the shop detail.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.row;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.text;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.WebPageActivity;
import com.android.yesicity.fragment.DealDetailFragment;
import com.android.yesicity.fragment.DealsListFragment;
import com.android.yesicity.fragment.ShopDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	@Test
	public void dealsAndPagedLastDealsOpenDetailBuyPageAndShop() throws Exception {
		// Holding the store's lock makes the look-up and the ten inserts one step, so the deals
		// are added only if no earlier run already added them.
		synchronized (store()) {
			if (store().find("deals", "title", "往期团购-01") == null) {
				for (int i = 1; i <= 10; i++) {
					// Deal i gets title 往期团购-0i (i=3 gives 往期团购-03), creation day 10+i, sold count
					// i and ended true, so it belongs to the past list only.
					insert("deals", "shop_id", 1L, "title", String.format("往期团购-%02d", i), "body", "", "cover", yesicity.server.Store.obj("url", ""),
							"created_at", "2014-03-" + (10 + i) + "T10:00:00+08:00", "fake_sold_count", i, "origin_price", 10.0, "price", 5.0, "ended", true);
				}
			}
		}
		MainActivity hub = hubAt(R.id.deals_layout);
		assertTrue(top(hub) instanceof DealsListFragment);
		final ListView lv = (ListView) view(hub, R.id.deal_list);
		waitForRow(lv, "老宁波海鲜馆4人套餐");
		assertTrue(rows(lv).contains("星光咖啡双人下午茶|"));
		assertFalse(rows(lv).contains("往期团购"));

		// After this tap the state view reads the deals_current label, which now offers the way
		// back to current deals.
		tap(hub, R.id.state_view);
		waitForRow(lv, "往期团购-10");
		assertEquals(hub.getString(R.string.deals_current), text(hub, R.id.state_view));
		// This deal is not on the first page of past deals. Building the last adapter view (the
		// footer) and clicking it fetches the next page.
		assertEquals(-1, row(lv, "欢唱KTV春节欢唱套餐"));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitForRow(lv, "欢唱KTV春节欢唱套餐");
		assertTrue(rows(lv).contains("￥168.0|原价￥388.0|530 已购买|"));

		clickRow(lv, "欢唱KTV春节欢唱套餐");
		assertTrue(top(hub) instanceof DealDetailFragment);
		assertEquals("欢唱KTV春节欢唱套餐", text(hub, R.id.deal_name));
		assertEquals("￥168.0", text(hub, R.id.price));
		tap(hub, R.id.buy);
		Intent web = shadowOf(hub).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
		// The buy page address ends in the deal's id, 3 here.
		assertTrue(web.getStringExtra("targeturl").endsWith("//deals/3"));

		tap(hub, R.id.shop_info_layout);
		assertTrue(top(hub) instanceof ShopDetailFragment);
		waitFor(() -> Mall.texts(top(hub).getView()).contains("欢唱KTV"));
	}
}
