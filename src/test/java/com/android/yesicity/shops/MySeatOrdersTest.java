/*
 * Signs in as user 3 and seeds sixteen seat orders for that user, but only when none exist yet. It
 * then opens the order list. The first page should show 15 rows, and clicking the adapter's last
 * view should bring the count to 16. Finally it opens the sixteenth order and checks its detail
 * screen. The seeded contact, date, party size and note all carry the loop index, which lets each
 * row be told apart.
 */
package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signIn;
import static com.android.yesicity.AppTestSupport.texts;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.shops.Shops.list;
import static com.android.yesicity.shops.Shops.rows;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.MyOrderListFragment;
import com.android.yesicity.fragment.OrderDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MySeatOrdersTest {

	@Test
	public void mySeatOrdersArePagedAndOpenTheirDetail() throws Exception {
		signIn(3, "token-carol", "carol");
		Store st = server().store;
		// The guard avoids adding a second set of sixteen orders when the store already holds
		// orders for this user, which would break the row counts below.
		if (st.findAll("seat_orders", "user_id", 3L).isEmpty()) {
			for (int i = 1; i <= 16; i++) {
				// For i = 16 the row gets contact 陈静16, day 16, 16 people and note 备注16. These are
				// the values the detail screen is checked for at the end.
				st.insert("seat_orders", Store.obj("user_id", 3L, "shop_id", 7L, "contact", "陈静" + i, "phone", "13800000003",
						"order_date", "2014-7-" + i + " 19:0", "people_count", (long) i, "order_period", 2L, "iswaimai", false,
						"note", "备注" + i, "status", "pending", "created_at", "2014-06-01T10:00:00+08:00"));
			}
		}
		MainActivity hub = openHub();
		click(hub, R.id.myorder_relativelayout);
		Fragment f = top(hub);
		assertTrue(f instanceof MyOrderListFragment);
		final ListView lv = list(f, R.id.myorder_list);
		waitFor(() -> rows(lv) == 15);
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("重庆火锅"));
		// The adapter's last view is clicked rather than a listed order. Its click is expected to
		// fetch the next page, bringing the count from 15 to 16.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(lv) == 16);

		// The row label is the order_date followed by a period word.
		clickRow(lv, "2014-7-16 19:0 晚上");
		final Fragment detail = top(hub);
		assertTrue(detail instanceof OrderDetailFragment);
		waitFor(() -> texts(detail.getView()).contains("备注16"));
		String shown = texts(detail.getView());
		assertTrue(shown.contains("陈静16"));
		assertTrue(shown.contains("16人"));
		// The address is not part of the seeded order fields, so seeing it shows the detail screen
		// loads the shop as well.
		assertTrue(shown.contains("江东区中兴路66号"));
	}
}
