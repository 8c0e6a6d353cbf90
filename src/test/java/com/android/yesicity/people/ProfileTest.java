/*
 * Robolectric tests that drive the profile screens through the main activity, asserting both
 * on-screen text and the rows the test backend stores. They cover the user's own profile header
 * and timeline, following and unfollowing another user found by search, saving edits made with
 * text fields and wheel dialogs, setting a new avatar through camera and crop intents, and a tap
 * on the timeline's top area. Each test signs in a new account through signInNew with its own tag.
 * It then opens the hub and moves between fragments by clicking views. The helper text reads from
 * whichever fragment is on top, so it is only meaningful once the intended fragment has been
 * reached.
 */
package com.android.yesicity.people;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.people.People.newUser;
import static com.android.yesicity.people.People.signInNew;
import static com.android.yesicity.people.People.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.UserAvatarEditFragment;
import com.android.yesicity.fragment.UserInfoEditFragment;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Looks the id up in the top fragment's view, not in the activity. An id missing from that
	 * view gives null and a NullPointerException, and a view that is not a TextView gives a
	 * ClassCastException.
	 */
	private static String text(MainActivity hub, int id) {
		return ((TextView) top(hub).getView().findViewById(id)).getText().toString();
	}

	/** Opens the signed-in user's own profile from the right menu and waits for its header. */
	private static MainActivity ownProfile(final String login) throws Exception {
		final MainActivity hub = openHub();
		click(hub, R.id.avatar_top_part);
		People.waitProfile(hub);
		// The header nickname must equal the login, which proves the profile opened is the
		// signed-in user's own and not another user's.
		assertEquals(login, ((TextView) hub.findViewById(R.id.nickname_text)).getText().toString());
		return hub;
	}

	/**
	 * The cast assumes the dialog is an AlertDialog. The idle call lets the positive button's
	 * handlers update the form before the test reads it back.
	 */
	private static void confirm(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void ownProfileShowsTheHeaderAndMyTimeline() throws Exception {
		// One event belongs to the new user and one to user 2. Only the first may appear, which
		// shows the timeline is filtered by user.
		int me = signInNew("p1");
		insert("timeline_events", "user_id", me, "event_type", "doing", "message", "我的新动态",
				"created_at", "2014-06-07T10:00:00+08:00");
		insert("timeline_events", "user_id", 2, "event_type", "doing", "message", "别人的动态",
				"created_at", "2014-06-07T11:00:00+08:00");
		final MainActivity hub = ownProfile(login(me));
		assertTrue(top(hub) instanceof UserInfoFragment);
		assertEquals("男", text(hub, R.id.sex_text));
		// The user's own profile shows the edit button and the registration date but hides the
		// follow area. The other-profile test checks the reverse through the follow button.
		assertTrue(hub.findViewById(R.id.edit_user_img).isShown());
		assertTrue(hub.findViewById(R.id.register_date_text).isShown());
		assertFalse(hub.findViewById(R.id.follow_msg_layout).isShown());
		waitFor(() -> shows(hub, "我的新动态"));
		assertFalse(shows(hub, "别人的动态"));
	}

	@Test
	public void otherProfileFollowsAndUnfollows() throws Exception {
		final int me = signInNew("p2");
		final int gina = newUser("gina", "");
		final MainActivity hub = openHub();
		click(hub, R.id.search_firend_relativelayout);
		((EditText) hub.findViewById(R.id.search_edit)).setText(login(gina));
		click(hub, R.id.search_btn);
		waitFor(() -> People.listShows(hub, R.id.users_listview, login(gina)));
		tapRow(hub, R.id.users_listview, login(gina));
		// The button is fetched once and clicked twice. The same view must flip its label between
		// 关注 and 取消关注 rather than be replaced.
		final View follow = top(hub).getView().findViewById(R.id.follow_btn);
		People.waitProfile(hub);
		assertEquals("关注", text(hub, R.id.follow_btn));
		assertEquals("男", text(hub, R.id.sex_text));
		follow.performClick();
		waitFor(() -> "取消关注".equals(text(hub, R.id.follow_btn)));
		// A follow adds exactly one follows row for this user and an unfollow removes it, so the
		// count goes from 1 back to 0.
		assertEquals(1, rows("follows", "user_id", me).size());
		follow.performClick();
		waitFor(() -> "关注".equals(text(hub, R.id.follow_btn)));
		assertEquals(0, rows("follows", "user_id", me).size());
	}

	@Test
	public void editProfileSavesTheFormAndTheProfileAndTheNextEditShowIt() throws Exception {
		final int me = signInNew("p3");
		final MainActivity hub = ownProfile(login(me));
		// Appending one character gives a login that is sure to differ from the current one, so
		// the saved header change can be seen.
		final String newLogin = login(me) + "新";
		click(hub, R.id.edit_user_img);
		assertTrue(top(hub) instanceof UserInfoEditFragment);
		assertEquals(login(me), text(hub, R.id.nickname_edit));
		assertEquals("男", text(hub, R.id.sex_show));
		type(hub, R.id.nickname_edit, newLogin);
		type(hub, R.id.company_edit, "示例公司");
		type(hub, R.id.mobilenumber_edit, "13700000003");
		click(hub, R.id.at_city_show);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.country)).setCurrentItem(1);
		confirm(ShadowDialog.getLatestDialog());
		assertEquals("济南", text(hub, R.id.at_city_show));
		click(hub, R.id.sex_show);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.sex)).setCurrentItem(2);
		confirm(ShadowDialog.getLatestDialog());
		assertEquals("女", text(hub, R.id.sex_show));
		click(hub, R.id.edit_user_text);
		// The wait covers both the switch back to the profile fragment and the updated sex label,
		// because either can lag behind the save click.
		waitFor(() -> top(hub) instanceof UserInfoFragment && "女".equals(text(hub, R.id.sex_text)));
		assertEquals(newLogin, text(hub, R.id.nickname_text));
		// Besides the profile, the mobile number is also written to the application's shared
		// preferences under user_phone.
		assertEquals("13700000003", ((YesicityApplication) hub.getApplication()).sharedPreferences
				.getString("user_phone", null));
		// Reopening the edit form checks that company and city are refilled from the saved
		// profile, not left blank.
		click(hub, R.id.edit_user_img);
		assertEquals("示例公司", text(hub, R.id.company_edit));
		assertEquals("济南", text(hub, R.id.at_city_show));
		type(hub, R.id.sign_edit, "新签名");
		click(hub, R.id.edit_user_text);
		// The second save changes only the signature. Waiting on that field ensures the row read
		// next reflects both saves.
		waitFor(() -> "新签名".equals(rows("users", "id", me).get(0).get("sign")));
		Map<String, Object> row = rows("users", "id", me).get(0);
		assertEquals(newLogin, row.get("login"));
		assertEquals("示例公司", row.get("company_name"));
		assertEquals("济南", row.get("city_name"));
		// The store returns numbers as Long, so the expected value must be 2L. An int 2 would be
		// boxed as Integer and would not be equal.
		assertEquals(2L, row.get("sex"));
	}

	@Test
	public void takenPhotoBecomesTheAvatar() throws Exception {
		final int me = signInNew("p4");
		final MainActivity hub = ownProfile(login(me));
		click(hub, R.id.avatar);
		assertTrue(top(hub) instanceof UserAvatarEditFragment);
		// Storage must read as mounted before take_photo is clicked. With it removed the button
		// only shows a toast, as takingAPhotoNeedsAnSdCard checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(hub, R.id.take_photo);
		ShadowActivity shadow = shadowOf(hub);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An empty result intent stands for a finished capture. The app is then expected to start
		// a crop request for a 300-pixel output.
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(300, crop.getIntExtra("outputX", 0));
		// The crop result hands back a 300 by 300 bitmap under data. Saving it should return to
		// the profile and store an avatar_url ending in camera_tmp.jpg.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> top(hub) instanceof UserInfoFragment);
		assertTrue(String.valueOf(rows("users", "id", me).get(0).get("avatar_url")).endsWith("camera_tmp.jpg"));
	}

	@Test
	public void takingAPhotoNeedsAnSdCard() throws Exception {
		int me = signInNew("p5");
		MainActivity hub = ownProfile(login(me));
		click(hub, R.id.avatar);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(hub, R.id.take_photo);
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takingAPhotoMakesTheFolderTheCameraSavesTo() throws Exception {
		int me = signInNew("p6");
		MainActivity hub = ownProfile(login(me));
		click(hub, R.id.avatar);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(hub, R.id.take_photo);
		Intent camera = shadowOf(hub).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The folder of the EXTRA_OUTPUT file must exist as soon as the camera is started, before
		// any picture is written.
		assertTrue(new File(output.getPath()).getParentFile().isDirectory());
	}

	@Test
	public void tappingTheHeaderBesideTheAvatarOpensNothing() throws Exception {
		int me = signInNew("p7");
		MainActivity hub = ownProfile(login(me));
		ListView list = (ListView) top(hub).getView().findViewById(R.id.timeline_list);
		long t = SystemClock.uptimeMillis();
		// A down and an up at (5,5), 20 ms apart, make a tap in the top-left corner of the list.
		// Idling for a second then lets any delayed click run before the top fragment is checked.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(top(hub) instanceof UserInfoFragment);
	}
}
