/*
 * Tests the three ways of ordering from a shop's detail screen: the table booking form, the
 * takeaway form and the four-step wizard. setUp signs in, opens the shop list, opens the seafood
 * shop, and treats a non-empty phone field as the sign that the details have loaded. Each test
 * fills the form in stages, checks the toast for each missing field, and waits for the dish menu
 * fragment. It then reads the order through lastOrder from the server's seat_orders table. The
 * first test changes the default time zone, so tearDown restores the value captured when the test
 * object was created.
 */
package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.shops.Shops.list;
import static com.android.yesicity.shops.Shops.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.fragment.ReserveInfoEditFragment;
import com.android.yesicity.fragment.ReserveInfoFragment1;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.model.User;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * This is captured when the test instance is built, before any test changes the default, so
	 * tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MainActivity hub;
	private Fragment detail;

	@Before
	public void setUp() throws Exception {
		signInAlice();
		hub = openHub();
		click(hub, R.id.shop_layout);
		waitForRow(list(top(hub), R.id.shop_list), "老宁波海鲜馆");
		clickRow(list(top(hub), R.id.shop_list), "老宁波海鲜馆");
		detail = top(hub);
		assertTrue(detail instanceof ShopDetailFragment);
		waitFor(() -> ((TextView) detail.getView().findViewById(R.id.vanue_phone)).getText().length() > 0);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Clicks the view in the given fragment's own view, then idles so toasts and fragment changes
	 * are in place before the next assertion.
	 */
	private static void tap(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		idle();
	}

	/**
	 * Takes the last row of seat_orders as the order just posted. If the table is empty, get(-1)
	 * throws IndexOutOfBoundsException.
	 */
	private static Map<String, Object> lastOrder() {
		List<Map<String, Object>> orders = server().store.table("seat_orders");
		return orders.get(orders.size() - 1);
	}

	@Test
	public void bookingATableChecksTheFormThenPostsTheOrder() throws Exception {
		// An afternoon hour shows whether the default date is written on the 24-hour clock.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The zone is picked so the local hour is 15. For a UTC hour of 7, offset is (15 - 7 + 24)
		// % 24 = 8, giving GMT+8. For a UTC hour of 20, offset is 19, which is above 11, so 19 -
		// 24 = -5 is used, giving GMT-5 and a local hour of 20 - 5 = 15. Keeping the offset
		// between -12 and +11 keeps it a valid GMT zone.
		int offset = (15 - utcHour + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 11 ? offset - 24 : offset)));
		// Saving a local user with a name and mobile lets the form prefill the name, which the
		// next assertion checks.
		new Gson().fromJson("{\"id\":1,\"name\":\"王小丽\",\"mobile\":\"13800000001\"}", User.class).save();

		tap(detail, R.id.vanue_book);
		Fragment form = top(hub);
		assertTrue(form instanceof ReserveInfoEditFragment);
		assertEquals("王小丽", ((EditText) form.getView().findViewById(R.id.name_edit)).getText().toString());
		// The checks run in order: name, then mobile, then party size. A mobile made only of a
		// space is refused just like an empty one.
		type(form, R.id.name_edit, "");
		tap(form, R.id.reserve);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.name_edit, "王小丽");
		type(form, R.id.mobile_edit, " ");
		tap(form, R.id.reserve);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.mobile_edit, "13800000001");
		tap(form, R.id.reserve);
		assertEquals("请填写人数", ShadowToast.getTextOfLatestToast());
		type(form, R.id.people_num_edit, "3");
		type(form, R.id.notes_edit, "要包间");
		tap(form, R.id.reserve);
		waitFor(() -> top(hub) instanceof FoodOrderFragment);
		Map<String, Object> order = lastOrder();
		assertEquals("王小丽", order.get("contact"));
		assertEquals(3L, order.get("people_count"));
		assertEquals(false, order.get("iswaimai"));
		assertEquals("要包间", order.get("note"));
		// Characters 11 to 13 of order_date hold the hour. Since the zone above puts the local
		// clock at 15, an hour written on a 12-hour clock would read 03 here.
		assertEquals("15", String.valueOf(order.get("order_date")).substring(11, 13));
	}

	@Test
	public void takeawayNeedsNoPeopleCountAndSendsTheAddress() throws Exception {
		new Gson().fromJson("{\"id\":1,\"name\":\"王小丽\",\"mobile\":\"13800000001\"}", User.class).save();
		tap(detail, R.id.vanue_waimai);
		Fragment form = top(hub);
		assertEquals("填写外卖信息", ((TextView) form.getView().findViewById(R.id.title)).getText().toString());
		type(form, R.id.address_edit, "中山西路1号");
		tap(form, R.id.reserve);
		waitFor(() -> top(hub) instanceof FoodOrderFragment);
		Map<String, Object> order = lastOrder();
		assertEquals(true, order.get("iswaimai"));
		// The takeaway form asks for no party size, yet the posted order still carries a count of
		// 1 along with the address.
		assertEquals(1L, order.get("people_count"));
		assertEquals("中山西路1号", order.get("waimai_address"));
	}

	@Test
	public void theFourStepWizardPostsTheOrderAndOpensTheMenu() throws Exception {
		tap(detail, R.id.vanue_others);
		Fragment step = top(hub);
		assertTrue(step instanceof ReserveInfoFragment1);
		type(step, R.id.name_edit, "");
		// Step one needs a name, step two a party size, and step three an address only while
		// takeout is ticked. The step variable is refreshed only after a step is passed, because a
		// refused step stays on top.
		tap(step, R.id.next_step);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(step, R.id.name_edit, "阿丽");
		type(step, R.id.mobile_edit, "13900000009");
		tap(step, R.id.next_step);
		step = top(hub);
		tap(step, R.id.next_step);
		assertEquals("请填写人数", ShadowToast.getTextOfLatestToast());
		type(step, R.id.people_num_edit, "2");
		tap(step, R.id.next_step);
		step = top(hub);
		((CheckBox) step.getView().findViewById(R.id.is_takeout)).setChecked(true);
		tap(step, R.id.next_step);
		assertEquals("请填写送餐地址", ShadowToast.getTextOfLatestToast());
		((CheckBox) step.getView().findViewById(R.id.is_takeout)).setChecked(false);
		tap(step, R.id.next_step);
		step = top(hub);
		type(step, R.id.notes_edit, "生日");
		tap(step, R.id.next_step);
		waitFor(() -> top(hub) instanceof FoodOrderFragment);
		// The back stack is expected to hold exactly two entries once the menu has opened after
		// the wizard.
		assertEquals(2, hub.getSupportFragmentManager().getBackStackEntryCount());
		Map<String, Object> order = lastOrder();
		assertEquals("阿丽", order.get("contact"));
		assertEquals(2L, order.get("people_count"));
		assertEquals("生日", order.get("note"));
	}
}
