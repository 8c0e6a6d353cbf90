/*
 * Drives buying a mall item from the item detail screen through the address list to the cart
 * activity and on to the UnionPay activity. The cart activity is not launched automatically, so
 * each test builds it from the intent the hub started. Assertions compare the item_orders and
 * user_addresses rows in the store with the text the cart shows. Other tests cover buying without
 * an address, an empty quantity, a choice that has no sku, and a quantity the server rejects.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.find;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.MyCartActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.fragment.MailingAddressFragment;
import com.android.yesicity.global.Constant;
import com.android.yesicity.model.BuyInfo;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BuyItemTest {

	@Test
	public void buyingChoosesAnAddressOrdersAndOpensUnionPay() throws Exception {
		// Passing true gives the fresh buyer the saved address that the address list shows below;
		// the test without an address passes false.
		long buyer = Mall.signInNewBuyer(true);
		MainActivity hub = ItemDetailTest.openItem(Mall.openAt(R.id.product_layout), "宁波年糕礼盒");
		// This choice followed by one plus tap is what the checks below expect to yield an order
		// of count 2 for sku 102.
		tap(hub, 101);
		tap(hub, R.id.plus);
		tap(hub, R.id.buy_textview);
		assertTrue(top(hub) instanceof MailingAddressFragment);
		ListView addresses = (ListView) view(hub, R.id.address_list);
		waitForRow(addresses, "北仑区明州路9号");
		clickRow(addresses, "北仑区明州路9号");
		tap(hub, R.id.next_layout);

		// The hub only records the started cart intent, so the test builds MyCartActivity from it
		// itself.
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(MyCartActivity.class.getName(), intent.getComponent().getClassName());
		final MyCartActivity cart = Robolectric.buildActivity(MyCartActivity.class, intent).setup().get();
		final TextView orderNum = (TextView) cart.findViewById(R.id.order_num);
		// The order number fills in only after the order request returns.
		waitFor(() -> orderNum.getText().length() > 0);

		// The buyer is new, so its first order row is the one just placed.
		Map<String, Object> order = find("item_orders", "user_id", buyer).get(0);
		assertEquals(102L, ((Number) order.get("sku_id")).longValue());
		assertEquals(find("user_addresses", "user_id", buyer).get(0).get("id"), order.get("user_address_id"));
		assertEquals(2, ((Number) order.get("count")).intValue());
		assertEquals("订单号：" + order.get("trade_no"), orderNum.getText().toString());
		assertEquals("规格:1000g", ((TextView) cart.findViewById(R.id.type)).getText().toString());
		assertEquals("¥ 68.00", ((TextView) cart.findViewById(R.id.per_price)).getText().toString());
		assertEquals("合计：￥146.0", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
		assertEquals("收货地址：宁波市北仑区明州路9号", ((TextView) cart.findViewById(R.id.addr)).getText().toString());

		cart.findViewById(R.id.buy).performClick();
		// Tapping buy starts UnionPay for a result with a tn extra built from the order id, and
		// the cart activity finishes itself.
		Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("TN-ITEM-" + order.get("id"), pay.getStringExtra("tn"));
		assertTrue(cart.isFinishing());
	}

	@Test
	public void withoutAnAddressBuyingStopsAtTheAddressList() throws Exception {
		Mall.signInNewBuyer(false);
		MainActivity hub = ItemDetailTest.openItem(Mall.openAt(R.id.product_layout), "宁波汤圆");
		tap(hub, R.id.buy_textview);
		assertTrue(top(hub) instanceof MailingAddressFragment);
		final ListView lv = (ListView) view(hub, R.id.address_list);
		// Waits until the last adapter row is no longer tagged as loading, so the empty address
		// list has finished loading before next is tapped.
		waitFor(() -> !Integer.valueOf(Constant.STATE_LOADING).equals(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getTag()));
		tap(hub, R.id.next_layout);
		assertEquals("请选择一个收货地址", ShadowToast.getTextOfLatestToast());
		// No activity starts when no address is chosen.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void anEmptyQuantityBuysOne() throws Exception {
		Mall.signInNewBuyer(false);
		MainActivity hub = ItemDetailTest.openItem(Mall.openAt(R.id.product_layout), "宁波汤圆");
		((EditText) view(hub, R.id.count)).setText("");
		tap(hub, R.id.buy_textview);
		assertTrue(top(hub) instanceof MailingAddressFragment);
		assertEquals(1, ((BuyInfo) top(hub).getArguments().getSerializable("buyInfo")).getCount());
		final ListView lv = (ListView) view(hub, R.id.address_list);
		// Lets the address list finish loading before the test ends.
		waitFor(() -> !Integer.valueOf(Constant.STATE_LOADING).equals(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getTag()));
	}

	@Test
	public void aChoiceWithNoSkuIsNotBought() throws Exception {
		Map<String, Object> item;
		// Holding the store's lock makes the lookup and the insert one step, so the item is added
		// at most once even if another thread reaches this block.
		synchronized (store()) {
			item = store().find("items", "name", "散装年糕");
			if (item == null) {
				// The item lists two option values but only one sku, so one of the values has no
				// sku to buy.
				item = insert("items", "name", "散装年糕", "price", "300.00", "sold_count", 0, "amount_count", 5,
						"created_at", "2013-01-01T09:00:00+08:00", "body", "", "option1_name", "规格", "option1_values", "小包\r\n大包",
						"item_photos", new ArrayList<Object>(), "skus", Arrays.asList(Store.obj("id", 9901L, "option1_value", "小包", "price", "300.00")));
			}
		}
		Mall.signInNewBuyer(false);
		final MainActivity hub = Mall.openAt(R.id.product_layout);
		ItemDetailFragment detail = new ItemDetailFragment();
		Bundle args = new Bundle();
		args.putLong("item_id", ((Number) item.get("id")).longValue());
		detail.setArguments(args);
		// The item is opened directly by id rather than by tapping a row.
		hub.directToFragment(top(hub), detail);
		// A non-empty stock count shows that the item detail has loaded.
		waitFor(() -> Mall.text(hub, R.id.left_count).length() > 0);
		tap(hub, 101);
		tap(hub, R.id.buy_textview);
		// The detail screen stays on top, so no order flow is started for a choice without a sku.
		assertTrue(top(hub) instanceof ItemDetailFragment);
	}

	@Test
	public void aFailedOrderShowsTheServersError() throws Exception {
		Mall.signInNewBuyer(true);
		MainActivity hub = ItemDetailTest.openItem(Mall.openAt(R.id.product_layout), "宁波汤圆");
		((EditText) view(hub, R.id.count)).setText("60");
		tap(hub, R.id.buy_textview);
		ListView addresses = (ListView) view(hub, R.id.address_list);
		waitForRow(addresses, "北仑区明州路9号");
		clickRow(addresses, "北仑区明州路9号");
		tap(hub, R.id.next_layout);
		// Only setup is needed; building the activity triggers the order request whose failure
		// produces the toast.
		Robolectric.buildActivity(MyCartActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
		waitFor(() -> "购买数量超出库存".equals(ShadowToast.getTextOfLatestToast()));
	}
}
