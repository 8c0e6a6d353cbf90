/*
 * Tests the signed-in user's item order list: its rows, opening an order's item, paging by the
 * footer, and the status button of a reused row view. The ordersOf helper signs in a fresh buyer,
 * inserts one order per given status and opens the list. It waits for the last order inserted, so
 * each test starts from a known set of orders.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.row;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.text;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.fragment.ItemOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemOrdersTest {

	@Test
	public void myItemOrdersListAndOpenTheirItem() throws Exception {
		MainActivity hub = hubAt(R.id.my_tem_order_relativelayout);
		assertTrue(top(hub) instanceof ItemOrderFragment);
		ListView lv = (ListView) view(hub, R.id.item_list);
		waitForRow(lv, "宁波汤圆|");
		// The expected row text fixes the field order: title, price, express fee in brackets, then
		// the count.
		assertTrue(rows(lv).contains("宁波汤圆||￥58.0|(含快递:8.0)|数量:2件|"));
		assertFalse(rows(lv).contains("奉化水蜜桃"));

		// Tapping an order opens its item's detail, which counts as loaded once left_count has
		// text.
		clickRow(lv, "宁波汤圆|");
		assertTrue(top(hub) instanceof ItemDetailFragment);
		waitFor(() -> text(hub, R.id.left_count).length() > 0);
		assertEquals("宁波汤圆", text(hub, R.id.name));
	}

	/** Signs in a new buyer with these orders, the first one the oldest, and opens the order list. */
	private static MainActivity ordersOf(String... statuses) throws Exception {
		long buyer = Mall.signInNewBuyer(false);
		// Order i gets trade_no Ti, title 订单i号, status_sent status-i and creation day i, so order
		// 1 is the oldest; with 11 statuses the days run from 01 to 11.
		for (int i = 1; i <= statuses.length; i++) {
			insert("item_orders", "user_id", buyer, "item_id", 5L, "sku_id", 501L, "trade_no", "T" + i, "title", "订单" + i + "号",
					"cover", "", "sku_info", "", "status", statuses[i - 1], "status_sent", statuses[i - 1] + "-" + i, "count", 1,
					"total_fee", 10.0, "express_name", "EXPRESS", "express_fee", 0.0, "created_at", String.format("2014-05-%02dT10:00:00+08:00", i));
		}
		MainActivity hub = Mall.openAt(R.id.my_tem_order_relativelayout);
		// Waiting for the last inserted order confirms that the first page has loaded.
		waitForRow((ListView) view(hub, R.id.item_list), "订单" + statuses.length + "号");
		return hub;
	}

	@Test
	public void theFooterLoadsTheNextPageOfOrders() throws Exception {
		MainActivity hub = ordersOf("pending", "pending", "pending", "pending", "pending", "pending", "pending", "pending",
				"pending", "pending", "pending");
		ListView lv = (ListView) view(hub, R.id.item_list);
		// With eleven orders the oldest is not on the first page. Building and clicking the last
		// adapter view, the footer, fetches the rest.
		assertEquals(-1, row(lv, "订单1号"));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitForRow(lv, "订单1号");
		// All eleven orders are then listed, not counting footer views.
		assertEquals(11, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void aRecycledRowOpensTheReviewOnlyForAConfirmedOrder() throws Exception {
		MainActivity hub = ordersOf("confirm", "pending");
		ListView lv = (ListView) view(hub, R.id.item_list);
		// Order 1 is confirmed and its row view is built first. That view is then passed back as
		// convertView to build the row of order 2, which is pending.
		View recycled = lv.getAdapter().getView(row(lv, "订单1号"), null, lv);
		lv.getAdapter().getView(row(lv, "订单2号"), recycled, lv).findViewById(R.id.status).performClick();
		idle();
		// Clicking status on the reused row must follow order 2's pending state and leave the
		// order list on top. A confirmed order would open the review screen instead.
		assertTrue(top(hub) instanceof ItemOrderFragment);
	}
}
