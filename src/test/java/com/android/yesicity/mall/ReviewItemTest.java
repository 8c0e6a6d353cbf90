/*
 * Reviews a confirmed item order. It inserts the order for user 1, opens the order list and taps
 * that row's status button to reach the review screen. It checks that sending needs a rating, then
 * that a rated send stores the review, marks the order reviewed and returns to the order list.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.find;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.row;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemOrderFragment;
import com.android.yesicity.fragment.ReplyShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReviewItemTest {

	@Test
	public void confirmedOrderIsReviewedWithRateAndValue() throws Exception {
		// Status confirm makes the row's status button open the review screen. The sku_info text
		// is unique to this order and is used to find its row.
		Map<String, Object> order = insert("item_orders", "user_id", 1L, "item_id", 3L, "sku_id", 302L, "trade_no", "YC-REVIEW",
				"title", "象山海鲜干货", "sku_info", "规格:小包 口味:香辣", "status", "confirm", "status_sent", "去评价",
				"count", 1, "total_fee", 138.0, "express_name", "EXPRESS", "express_fee", 0.0, "created_at", "2014-04-12T10:00:00+08:00");
		MainActivity hub = hubAt(R.id.my_tem_order_relativelayout);
		ListView lv = (ListView) view(hub, R.id.item_list);
		waitForRow(lv, "规格:小包 口味:香辣");
		lv.getAdapter().getView(row(lv, "规格:小包 口味:香辣"), null, lv).findViewById(R.id.status).performClick();
		idle();
		assertTrue(top(hub) instanceof ReplyShopFragment);

		((EditText) view(hub, R.id.body)).setText("干货很鲜");
		tap(hub, R.id.send);
		// A body alone is refused with the need_rate toast.
		assertEquals(hub.getString(R.string.need_rate), ShadowToast.getTextOfLatestToast());

		// rate4 gives the stored rate 4.0, and checking the radio group's second button gives
		// review_value 1.
		tap(hub, R.id.rate4);
		RadioGroup group = (RadioGroup) view(hub, R.id.radio_group);
		((RadioButton) group.getChildAt(1)).setChecked(true);
		tap(hub, R.id.send);
		// The review does not appear in the store at once, so the test polls until a row for this
		// order exists.
		waitFor(() -> !find("item_reviews", "item_order_id", order.get("id")).isEmpty());
		List<Map<String, Object>> reviews = find("item_reviews", "item_order_id", order.get("id"));
		assertEquals("干货很鲜", reviews.get(0).get("body"));
		assertEquals(4.0, ((Number) reviews.get(0).get("rate")).doubleValue(), 0);
		assertEquals(1, ((Number) reviews.get(0).get("review_value")).intValue());
		// order is the map that insert returned, and it now reads "reviewed", so the send changed
		// the order's status.
		assertEquals("reviewed", order.get("status"));
		waitFor(() -> top(hub) instanceof ItemOrderFragment);
	}
}
