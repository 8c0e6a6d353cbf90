/*
 * Tests writing a seat order as an electronic ticket. ConfirmSeatOrderActivity's write button
 * starts BankActivity with an aid. BankActivity, bound to a SecureElement built from that aid,
 * writes the order's id. A second test calls ElecTicketService directly on the same kind of
 * element, and hex turns aid text into the bytes the element takes.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.android.yesicity.BankActivity;
import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.R;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;

import cn.gov.gallador.mobile.electicket.service.ElecTicketService;
import cn.gov.gallador.tsm.client.mobile.android.bank.service.SecureElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ETicketTest {

	@Test
	public void writeButtonPutsTheOrderOnTheSecureElement() throws Exception {
		signInAlice();
		Store store = server().store;
		// The seat order row with id 1000 goes straight into the store and is removed in finally,
		// so other tests never see it.
		Map<String, Object> row = Store.obj("id", 1000L, "user_id", 1L, "shop_id", 1L, "status", "pending");
		store.table("seat_orders").add(row);
		try {
			Shop shop = new Shop();
			shop.setId(1);
			YCOrder order = new YCOrder();
			order.setId(1000);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSeatOrderActivity.class).putExtra("shop", shop)
					.putExtra("ycorder", order).putExtra("food_list", new HashMap<Long, YCMenu>());
			// The confirm activity gets shop 1, order 1000 and an empty food map, matching the row
			// above.
			Activity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, intent).setup().get();
			confirm.findViewById(R.id.write_sdcard).performClick();
			// The next activity may start later than the click, so the test polls until a started
			// intent is recorded.
			waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
			Intent ticket = shadowOf(confirm).getNextStartedActivity();
			assertEquals(BankActivity.class.getName(), ticket.getComponent().getClassName());

			String aid = ticket.getStringExtra("aid");
			SecureElement se = new SecureElement(hex(aid), new byte[16]);
			// Registering the element under the TSM package's BankService name makes
			// BankActivity's bind receive it. idle then lets the binding and set-up finish.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(BankActivity.TSM_PACKAGE, "BankService"), se);
			BankActivity bank = Robolectric.buildActivity(BankActivity.class, ticket).setup().get();
			idle();
			assertEquals(aid, ((TextView) bank.findViewById(R.id.editText_aid)).getText().toString());
			bank.findViewById(R.id.button1).performClick();
			// The result text ends with the order id, 1000.
			assertEquals("电子票已写入：1000", ((TextView) bank.findViewById(R.id.showResult)).getText().toString());
		} finally {
			store.table("seat_orders").remove(row);
		}
	}

	@Test
	public void insertReportsARecordTheCardRefuses() throws Exception {
		String aid = "A0000000031010";
		ElecTicketService service = new ElecTicketService(new SecureElement(hex(aid), new byte[16]), aid);
		String key = service.getKeyLevel3("404142434445464748494A4B4C4D4E4F");
		// The same key and record data are refused with 6 as the last argument and accepted with
		// 1.
		assertFalse(service.insert(aid, "31303030", key, 6));
		assertTrue(service.insert(aid, "31303030", key, 1));
	}

	private static byte[] hex(String s) {
		// Each pair of hex digits becomes one byte: "0A1F" gives {0x0A, 0x1F}, and "FF" parses to
		// 255, which the cast stores as -1. A trailing odd digit is dropped.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
