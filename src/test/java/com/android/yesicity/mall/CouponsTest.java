/*
 * Exercises the coupon detail screen and the coupon buy activity. Quantity changes on the detail
 * screen are checked against the shown stock. Buying starts CouponBuyActivity, which the test
 * builds from the recorded intent and which creates a coupon_orders row before opening UnionPay.
 * Two more tests cover an empty quantity and a quantity above the stock.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.find;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.text;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.CouponBuyActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.CouponDetailFragment;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Test
	public void couponDetailQuantityWithinStockThenBuyOpensUnionPay() throws Exception {
		MainActivity hub = hubAt(R.id.product_layout);
		tap(hub, R.id.coupons);
		ListView lv = (ListView) view(hub, R.id.item_coupon_list);
		waitForRow(lv, "欢唱KTV三小时欢唱券");
		clickRow(lv, "欢唱KTV三小时欢唱券");
		assertTrue(top(hub) instanceof CouponDetailFragment);
		waitFor(() -> text(hub, R.id.body).contains("周一至周四可用。"));
		// The stock of 3 shown here is the limit the quantity tests work against.
		assertEquals("库存3", text(hub, R.id.left_count));
		assertEquals("￥120.0", text(hub, R.id.price));
		EditText count = (EditText) view(hub, R.id.count);
		tap(hub, R.id.plus);
		tap(hub, R.id.plus);
		// Three plus taps end at 3, the shown stock, and one minus brings the count down to 2.
		tap(hub, R.id.plus);
		assertEquals("3", count.getText().toString());
		tap(hub, R.id.minus);
		assertEquals("2", count.getText().toString());

		tap(hub, R.id.buy_textview);
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(CouponBuyActivity.class.getName(), intent.getComponent().getClassName());
		final CouponBuyActivity buy = Robolectric.buildActivity(CouponBuyActivity.class, intent).setup().get();
		final TextView total = (TextView) buy.findViewById(R.id.total_price);
		waitFor(() -> total.getText().length() > 0);
		// The newest row is used because this user's list can hold orders from earlier tests.
		List<Map<String, Object>> orders = find("coupon_orders", "user_id", 1L);
		Map<String, Object> order = orders.get(orders.size() - 1);
		assertEquals(2L, ((Number) order.get("coupon_id")).longValue());
		assertEquals(2, ((Number) order.get("count")).intValue());
		// Two coupons at 120.0 each give the 240.0 total.
		assertEquals("合计：￥240.0", total.getText().toString());
		assertEquals("欢唱KTV三小时欢唱券", ((TextView) buy.findViewById(R.id.product_name)).getText().toString());

		buy.findViewById(R.id.buy).performClick();
		Intent pay = shadowOf(buy).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The tn extra is built from the coupon order's id, and the buy activity finishes itself
		// after starting payment.
		assertEquals("TN-COUPON-" + order.get("id"), pay.getStringExtra("tn"));
		assertTrue(buy.isFinishing());
	}

	/**
	 * Opens the coupon list from the mall, waits for the named coupon's row and taps it, leaving
	 * its detail screen on top.
	 */
	private static MainActivity openCoupon(String name) throws Exception {
		MainActivity hub = hubAt(R.id.product_layout);
		tap(hub, R.id.coupons);
		ListView lv = (ListView) view(hub, R.id.item_coupon_list);
		waitForRow(lv, name);
		clickRow(lv, name);
		assertTrue(top(hub) instanceof CouponDetailFragment);
		return hub;
	}

	@Test
	public void anEmptyQuantityResetsToOneAndBuysNothing() throws Exception {
		MainActivity hub = openCoupon("星光咖啡50元代金券");
		EditText count = (EditText) view(hub, R.id.count);
		count.setText("");
		tap(hub, R.id.buy_textview);
		// An empty quantity is reset to 1 on buy and nothing is started.
		assertEquals("1", count.getText().toString());
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void aQuantityAboveTheStockShowsTheOrderError() throws Exception {
		MainActivity hub = openCoupon("欢唱KTV三小时欢唱券");
		((EditText) view(hub, R.id.count)).setText("4");
		tap(hub, R.id.buy_textview);
		Robolectric.buildActivity(CouponBuyActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
		waitFor(() -> "购买数量超出库存".equals(ShadowToast.getTextOfLatestToast()));
	}
}
