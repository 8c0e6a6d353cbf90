/*
 * Tests the phone-book friends screen: matching device contacts to registered users by mobile,
 * uploading the phone book, inviting by SMS, and the invite list's pull-to-refresh header. The
 * PhoneBook provider answers contact queries from a static prefix, which setUp derives from the
 * signed-in user's id. Tests add users, follows and phone_books rows to the server store, open the
 * screen from the hub and switch tabs by their ids.
 */
package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.people.People.add;
import static com.android.yesicity.people.People.newUser;
import static com.android.yesicity.people.People.signInNew;
import static com.android.yesicity.people.People.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.global.YesicityApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	/** Mobile numbers of this run's phone book: prefix + 1, 2 and 9. */
	static String prefix;

	/** The device's phone book: three people, one number written with spaces. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A path containing "phones" gets contact ids with numbers; any other path gets ids
			// with names, and both cursors use ids 1 to 3.
			if (uri.getPath().contains("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1"});
				// Contact 1's number gets a space after three digits; with id 42 the prefix is
				// 1390000042 and the number reads "139 00000421".
				c.addRow(new Object[] {"1", prefix.substring(0, 3) + " " + prefix.substring(3) + "1"});
				c.addRow(new Object[] {"2", prefix + "2"});
				c.addRow(new Object[] {"3", prefix + "9"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
			c.addRow(new Object[] {"1", "小艾"});
			c.addRow(new Object[] {"2", "老方"});
			c.addRow(new Object[] {"3", "老周"});
			return c;
		}

		/**
		 * Only query matters here; getType, insert, delete and update return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Id of the user setUp signs in, used for store rows and for the prefix.
	 */
	private int me;

	/** Drags the list down past its header and lets go, as a finger would. */
	private static void pullDown(View pdv) {
		// Every event shares one timestamp. Actions 0, 2, 2 and 1 are MotionEvent's down, move,
		// move and up, at x 10 and y 0, 300 and 900, then release at 900.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { 0, 0 }, { 2, 300 }, { 2, 900 }, { 1, 900 } }) {
			pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
		}
	}

	private static String refreshTitle(View pdv) {
		return ((TextView) pdv.findViewById(R.id.tv_title)).getText().toString();
	}

	@Before
	public void setUp() {
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		me = signInNew("pb");
		// %07d pads the id to seven digits: id 42 gives 1390000042, and each number then adds one
		// more digit.
		prefix = String.format("139%07d", me);
	}

	@Test
	public void tabsShowPhoneBookFriends() throws Exception {
		int erin = newUser("erin", prefix + "1");
		int frank = newUser("frank", prefix + "2");
		add("follows", "user_id", me, "following_id", frank);
		for (String n : new String[] {"1", "2", "9"}) {
			add("phone_books", "user_id", me, "mobile", prefix + n);
		}
		final MainActivity hub = openHub();
		click(hub, R.id.add_contact_relativelayout);
		waitFor(() -> shows(hub, login(erin)));
		assertFalse(shows(hub, login(frank)));
		click(hub, R.id.all_register_tab);
		waitFor(() -> shows(hub, login(frank)) && shows(hub, login(erin)));
		click(hub, R.id.all_unregister_tab);
		waitFor(() -> shows(hub, "老周"));
		assertTrue(shows(hub, prefix + "9"));
		click(hub, R.id.all_register_tab);
		waitFor(() -> shows(hub, login(frank)));
		tapRow(hub, R.id.all_list, login(erin));
		assertTrue(top(hub) instanceof UserInfoFragment);
		assertEquals(erin, top(hub).getArguments().getInt("user_id"));
		People.waitProfile(hub);
		// Once erin is followed in the store and the screen goes back, the unfollow tab is empty
		// and shows "暂时没有好友".
		add("follows", "user_id", me, "following_id", erin);
		hub.onNavBackClick();
		click(hub, R.id.unfollow_tab);
		waitFor(() -> shows(hub, "暂时没有好友"));
		assertFalse(shows(hub, login(erin)));
	}

	@Test
	public void uploadSendsThePhoneBook() throws Exception {
		final MainActivity hub = openHub();
		click(hub, R.id.add_contact_relativelayout);
		waitFor(() -> shows(hub, "暂时没有好友"));
		click(hub, R.id.upload);
		// The upload counts as done when all three numbers are stored and the progress dialog is
		// closed.
		waitFor(() -> rows("phone_books", "user_id", me).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		// Contact 1's spaced number is stored exactly once, without the space.
		assertEquals(1, rows("phone_books", "mobile", prefix + "1").size());
		click(hub, R.id.all_unregister_tab);
		waitFor(() -> shows(hub, "老周"));
		// No user owns these numbers in this test, so "小艾" is listed as unregistered too.
		assertTrue(shows(hub, "小艾"));
	}

	@Test
	public void inviteSendsAnSms() throws Exception {
		add("phone_books", "user_id", me, "mobile", prefix + "9");
		final MainActivity hub = openHub();
		click(hub, R.id.add_contact_relativelayout);
		click(hub, R.id.all_unregister_tab);
		waitFor(() -> shows(hub, "老周"));
		click(hub, R.id.invite);
		// The invite must start an ACTION_SENDTO intent to "老周"'s number, with a body containing
		// "邀请".
		Intent sms = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + prefix + "9", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("邀请"));
	}

	@Test
	public void pullingTheInviteListDownEndsItsRefresh() throws Exception {
		add("phone_books", "user_id", me, "mobile", prefix + "9");
		final MainActivity hub = openHub();
		click(hub, R.id.add_contact_relativelayout);
		click(hub, R.id.all_unregister_tab);
		waitFor(() -> shows(hub, "老周"));
		// This number is added after the first load, so only a refresh can bring in "老方".
		add("phone_books", "user_id", me, "mobile", prefix + "2");
		View pdv = top(hub).getView().findViewById(R.id.all_unregister_pd_list);
		pullDown(pdv);
		// Right after release the header shows the refreshing title, and it returns to "下拉刷新" once
		// the reload ends.
		assertEquals("正在刷新…", refreshTitle(pdv));
		waitFor(() -> shows(hub, "老方"));
		assertEquals("下拉刷新", refreshTitle(pdv));
	}

	@Test
	public void aFailedInviteListRefreshEndsAndSaysWhy() throws Exception {
		final MainActivity hub = openHub();
		click(hub, R.id.add_contact_relativelayout);
		click(hub, R.id.all_unregister_tab);
		((YesicityApplication) hub.getApplication()).sharedPreferences.edit().putString("access_token", "stale").commit();
		// The token is replaced before the pull, so the refresh fails; the header must still reset
		// and the toast must say why.
		View pdv = top(hub).getView().findViewById(R.id.all_unregister_pd_list);
		pullDown(pdv);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", refreshTitle(pdv));
	}
}
