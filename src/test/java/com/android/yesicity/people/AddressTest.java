/*
 * Tests the mailing address screens reached from the hub. The list shows only the signed-in user's
 * addresses, and adds, edits and deletes reach the server's user_addresses table. A missing field
 * is reported by name, paging goes on after an add, and a delete answered after leaving the edit
 * screen leaves the list on top. Each test signs in a new user with its own prefix, so it works on
 * its own user id. openOwnAddress inserts one address and opens it in the edit fragment.
 */
package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.people.People.signInNew;
import static com.android.yesicity.people.People.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.MailAddressEditFragment;
import com.android.yesicity.fragment.MailingAddressFragment;
import com.android.yesicity.global.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** Taps the list's load-more footer. */
	private static void loadMore(MainActivity hub) {
		((View) top(hub).getView().findViewById(R.id.loading_text).getParent()).performClick();
		// The footer is the parent of loading_text; idling lets the load that the click posted
		// start.
		idle();
	}

	/**
	 * Opens the hub and then the address list without waiting for the list, so callers wait on
	 * shown text.
	 */
	private static MainActivity addressList() {
		MainActivity hub = openHub();
		click(hub, R.id.mymailingaddress_relativelayout);
		return hub;
	}

	/** Signs in a new user who has one address and opens that address from the list. */
	private static MainActivity openOwnAddress(String prefix, String address) throws Exception {
		// The address is written straight into the store under the new user's id, then shown in
		// the list and tapped.
		int me = signInNew(prefix);
		insert("user_addresses", "user_id", me, "name", "周", "mobile", "13600000000",
				"address", address, "postcode", "315000");
		final MainActivity hub = addressList();
		waitFor(() -> shows(hub, address));
		tapRow(hub, R.id.address_list, address);
		assertTrue(top(hub) instanceof MailAddressEditFragment);
		return hub;
	}

	@Test
	public void listShowsMyAddresses() throws Exception {
		int me = signInNew("a1");
		insert("user_addresses", "user_id", me, "name", "王小丽", "mobile", "136", "address", "中山西路1号", "postcode", "315000");
		// This row belongs to user 2 and must stay hidden, because the list carries only the
		// signed-in user's addresses.
		insert("user_addresses", "user_id", 2, "name", "李强", "mobile", "136", "address", "天童南路5号", "postcode", "315100");
		final MainActivity hub = addressList();
		waitFor(() -> shows(hub, "中山西路1号"));
		assertTrue(shows(hub, "收货人：王小丽"));
		// With a single address there is no next page, so next_layout is hidden.
		assertFalse(hub.findViewById(R.id.next_layout).isShown());
		assertFalse(shows(hub, "天童南路"));
	}

	@Test
	public void addAddress() throws Exception {
		int me = signInNew("a2");
		final MainActivity hub = addressList();
		click(hub, R.id.new_user_address);
		// The form for a new address has no delete button; the edit form shows one.
		assertFalse(hub.findViewById(R.id.delete).isShown());
		type(hub, R.id.name_edit, "周");
		type(hub, R.id.mobile_edit, "13600000001");
		type(hub, R.id.address_edit, "宁波市鼓楼5号");
		type(hub, R.id.postcode_edit, "315010");
		click(hub, R.id.submit_text);
		waitFor(() -> top(hub) instanceof MailingAddressFragment && shows(hub, "宁波市鼓楼5号"));
		// Reads the stored row back, to check that the typed mobile and postcode were saved.
		Map<String, Object> row = rows("user_addresses", "user_id", me).get(0);
		assertEquals("13600000001", row.get("mobile"));
		assertEquals("315010", row.get("postcode"));
	}

	@Test
	public void pagingGoesOnAfterAnAdd() throws Exception {
		int me = signInNew("a6");
		// Eleven addresses, and the tests expect "路11号" only after loadMore.
		for (int i = 1; i <= 11; i++) {
			insert("user_addresses", "user_id", me, "name", "周", "mobile", "136", "address", "路" + i + "号", "postcode", "315000");
		}
		final MainActivity hub = addressList();
		waitFor(() -> shows(hub, "路10号"));
		loadMore(hub);
		waitFor(() -> shows(hub, "路11号"));
		click(hub, R.id.new_user_address);
		type(hub, R.id.name_edit, "周");
		type(hub, R.id.mobile_edit, "136");
		type(hub, R.id.address_edit, "路12号");
		type(hub, R.id.postcode_edit, "315000");
		click(hub, R.id.submit_text);
		// After the add the list starts again from the first page: "路10号" is back but "路11号" is
		// gone until the next loadMore, which must then bring "路11号" and "路12号" together.
		waitFor(() -> top(hub) instanceof MailingAddressFragment && shows(hub, "路10号") && !shows(hub, "路11号"));
		loadMore(hub);
		waitFor(() -> shows(hub, "路12号"));
		assertTrue(shows(hub, "路11号"));
	}

	@Test
	public void blankFieldIsNamed() throws Exception {
		int me = signInNew("a5");
		final MainActivity hub = addressList();
		// Waits until the footer is tagged STATE_NOMORE, so the form is opened only after the
		// empty list's first load has ended.
		waitFor(() -> Integer.valueOf(Constant.STATE_NOMORE).equals(((View) top(hub).getView().findViewById(R.id.loading_text).getParent()).getTag()));
		click(hub, R.id.new_user_address);
		type(hub, R.id.name_edit, "周");
		type(hub, R.id.address_edit, "宁波市鼓楼5号");
		click(hub, R.id.submit_text);
		// With the mobile left blank, the toast names that field and nothing is written to the
		// store.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("user_addresses", "user_id", me).size());
	}

	@Test
	public void editAddress() throws Exception {
		final MainActivity hub = openOwnAddress("a3", "宁波市旧址1号");
		assertTrue(hub.findViewById(R.id.delete).isShown());
		// The edit form is filled from the stored row.
		assertEquals("13600000000", ((EditText) hub.findViewById(R.id.mobile_edit)).getText().toString());
		type(hub, R.id.address_edit, "宁波市新址2号");
		click(hub, R.id.submit_text);
		waitFor(() -> top(hub) instanceof MailingAddressFragment && shows(hub, "宁波市新址2号"));
		assertFalse(shows(hub, "宁波市旧址1号"));
		// The store holds the new address exactly once after the save.
		assertEquals(1, rows("user_addresses", "address", "宁波市新址2号").size());
	}

	@Test
	public void deleteAddress() throws Exception {
		final MainActivity hub = openOwnAddress("a4", "宁波市待删3号");
		click(hub, R.id.delete);
		waitFor(() -> top(hub) instanceof MailingAddressFragment);
		waitFor(() -> !shows(hub, "宁波市待删3号"));
		assertEquals(0, rows("user_addresses", "address", "宁波市待删3号").size());
	}

	@Test
	public void deleteAnsweredAfterGoingBackIsDropped() throws Exception {
		final MainActivity hub = openOwnAddress("a7", "宁波市待删7号");
		// The delete is clicked and the screen goes back while this thread holds the store's lock.
		synchronized (store()) {
			// The stand-in answers only once the screen has gone back.
			hub.findViewById(R.id.delete).performClick();
			hub.onNavBackClick();
			// Runs the main looper for a simulated second, so the back navigation completes while
			// the reply is still pending.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(top(hub) instanceof MailingAddressFragment);
		}
		// Once the lock is released the row disappears from the store.
		waitFor(() -> rows("user_addresses", "address", "宁波市待删7号").isEmpty());
		// The sleep and idle let the late reply reach the main thread; the list must still be on
		// top afterwards.
		Thread.sleep(300);
		idle();
		assertTrue(top(hub) instanceof MailingAddressFragment);
	}
}
