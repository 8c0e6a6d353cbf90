/*
 * Tests the dish menu that opens after a table is booked, and the screens that follow it. setUp
 * signs in, books a table for two at the seafood shop, and waits for a known dish on the menu.
 * orderTwoDishes adds two dishes, checks the count and total, commits, and returns the intent of
 * the activity that was started. The later tests build the confirm activity from that intent to
 * check its list, its options menu, and a payment round trip. Orders and payment requests are
 * checked against the server's store. The last test checks that the dish pager follows a change of
 * category.
 */
package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.texts;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.shops.Shops.list;
import static com.android.yesicity.shops.Shops.rows;
import static com.android.yesicity.shops.Shops.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.fragment.AfterFoodOrderFragment;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.model.User;
import com.google.gson.Gson;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SeatOrderTest {
	private MainActivity hub;
	private Fragment menu;

	/** Books a table at the seafood shop, which opens its dish menu. */
	@Before
	public void setUp() throws Exception {
		signInAlice();
		hub = openHub();
		click(hub, R.id.shop_layout);
		waitForRow(list(top(hub), R.id.shop_list), "老宁波海鲜馆");
		clickRow(list(top(hub), R.id.shop_list), "老宁波海鲜馆");
		final Fragment detail = top(hub);
		waitFor(() -> ((TextView) detail.getView().findViewById(R.id.vanue_phone)).getText().length() > 0);
		new Gson().fromJson("{\"id\":1,\"name\":\"王小丽\",\"mobile\":\"13800000001\"}", User.class).save();
		detail.getView().findViewById(R.id.vanue_book).performClick();
		idle();
		Fragment form = top(hub);
		((EditText) form.getView().findViewById(R.id.people_num_edit)).setText("2");
		form.getView().findViewById(R.id.reserve).performClick();
		waitFor(() -> top(hub) instanceof FoodOrderFragment);
		menu = top(hub);
		waitForRow(list(menu, R.id.food_list), "红膏炝蟹");
	}

	private TextView text(Fragment f, int id) {
		return (TextView) f.getView().findViewById(id);
	}

	private void add(ListView foods, String name) {
		// Builds a new row view from the adapter, with no view to reuse, at the index row finds
		// for the dish, and clicks its add button. An unknown name makes the index invalid.
		foods.getAdapter().getView(row(foods, name), null, foods).findViewById(R.id.add).performClick();
		idle();
	}

	/** Picks two dishes and places the food order; returns the confirm screen's intent. */
	private Intent orderTwoDishes() throws Exception {
		ListView foods = list(menu, R.id.food_list);
		add(foods, "雪菜大汤黄鱼");
		add(foods, "红膏炝蟹");
		assertEquals("共2个", text(menu, R.id.food_num).getText().toString());
		// Both dishes together come to 156.0. The confirm screen's last row is expected to repeat
		// this total as ￥156.0.
		assertEquals("156.0元", text(menu, R.id.total_price).getText().toString());
		text(menu, R.id.commit).performClick();
		final ShadowActivity shadow = shadowOf(hub);
		// Waits until an activity has been started, then takes it, so a later test's peek does not
		// see it again.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void dishesAreChosenByCategoryAndOrdered() throws Exception {
		// With nothing chosen, commit only shows a toast and starts no activity.
		text(menu, R.id.commit).performClick();
		assertEquals("请至少选择一个菜", ShadowToast.getTextOfLatestToast());
		ListView categories = list(menu, R.id.category_list);
		// The menu has two categories, and 凉菜 holds a single dish, 拍黄瓜.
		assertEquals(2, rows(categories));
		clickRow(categories, "凉菜");
		waitForRow(list(menu, R.id.food_list), "拍黄瓜");
		assertEquals(1, rows(list(menu, R.id.food_list)));
		clickRow(categories, "招牌菜");
		waitForRow(list(menu, R.id.food_list), "红膏炝蟹");
		Intent confirm = orderTwoDishes();
		assertEquals(ConfirmSeatOrderActivity.class.getName(), confirm.getComponent().getClassName());
		long orderId = ((YCOrder) confirm.getSerializableExtra("ycorder")).getId();
		List<Map<String, Object>> orders = server().store.findAll("food_orders", "seat_order_id", orderId);
		assertEquals(1, orders.size());
		// The two dishes are stored by id in the order 1, 2. Ordering with the commit button
		// stores pay_type 1, while the menu key's second option stores 2.
		assertEquals(Arrays.asList(1L, 2L), orders.get(0).get("food_ids"));
		assertEquals(1L, orders.get(0).get("pay_type"));
	}

	@Test
	public void theMenuKeyOrdersTheDishesToBePaidAtTheShop() throws Exception {
		add(list(menu, R.id.food_list), "红膏炝蟹");
		hub.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		// Item index 1 of the dialog shown by the menu key places the order with pay_type 2.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		final ShadowActivity shadow = shadowOf(hub);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		long orderId = ((YCOrder) shadow.getNextStartedActivity().getSerializableExtra("ycorder")).getId();
		assertEquals(2L, server().store.findAll("food_orders", "seat_order_id", orderId).get(0).get("pay_type"));
	}

	@Test
	public void theConfirmScreenListsTheOrderAndItsMenuOpensMapAndShare() throws Exception {
		// The intent carries the ycorder extra, so the confirm activity shows the order just
		// placed.
		ConfirmSeatOrderActivity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, orderTwoDishes()).setup().get();
		idle();
		Fragment after = confirm.getSupportFragmentManager().findFragmentById(R.id.main_parents);
		assertTrue(after instanceof AfterFoodOrderFragment);
		String shown = texts(after.getView());
		assertTrue(shown.contains("老宁波海鲜馆"));
		ListView dishes = list(after, R.id.food_list);
		assertTrue(row(dishes, "红膏炝蟹") >= 0 && row(dishes, "雪菜大汤黄鱼") >= 0);
		assertTrue(texts(dishes.getAdapter().getView(dishes.getAdapter().getCount() - 1, null, dishes)).contains("￥156.0"));

		confirm.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 starts the venue map activity. The menu is opened again before item 2, which adds
		// the share dialog fragment.
		shadowOf(choices).clickOnItem(0);
		idle();
		Intent map = shadowOf(confirm).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		confirm.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		idle();
		assertNotNull(confirm.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment"));
	}

	@Test
	public void payingAsksForATnOpensUnionPayAndShowsItsAnswer() throws Exception {
		Intent intent = orderTwoDishes();
		long orderId = ((YCOrder) intent.getSerializableExtra("ycorder")).getId();
		ConfirmSeatOrderActivity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, intent).setup().get();
		idle();
		final ShadowActivity shadow = shadowOf(confirm);
		// This drains any activities started for a result while the confirm screen was set up, so
		// the next one found comes from the more button.
		while (shadow.getNextStartedActivityForResult() != null) {
		}
		confirm.findViewById(R.id.more).performClick();
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent pay = shadow.getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The server keeps a pay_requests row per order, and its tn must be the one handed to the
		// payment activity.
		Map<String, Object> request = server().store.find("pay_requests", "order_id", orderId);
		assertEquals(request.get("tn"), pay.getStringExtra("tn"));

		// Built here and left alone, the payment activity ends with RESULT_CANCELED. Passing that
		// result back makes the confirm screen show a dialog saying the user cancelled.
		PayActivity union = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		shadow.receiveResult(pay, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
		idle();
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("支付结果通知", shadowOf(result).getTitle().toString());
		assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(union).getResultCode());
	}

	@Test
	public void thePagerReopenedOnAShorterCategoryShowsItsDish() throws Exception {
		// The pager is first opened on a dish from the longer category and closed. It is then
		// reopened on the only dish of 凉菜, and must show that dish and not the earlier one.
		clickRow(list(menu, R.id.food_list), "红膏炝蟹");
		ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.menu_pager);
		pager.findViewById(R.id.close).performClick();
		clickRow(list(menu, R.id.category_list), "凉菜");
		waitForRow(list(menu, R.id.food_list), "拍黄瓜");
		clickRow(list(menu, R.id.food_list), "拍黄瓜");
		assertTrue(texts(pager).contains("拍黄瓜"));
		assertFalse(texts(pager).contains("红膏炝蟹"));
	}
}
