/*
 * Checks that each choice made in one of the hub's dialogs reaches the screen that opened it. That
 * screen may be a reserve form, a food order screen, a placed-order screen or the photo post
 * screen, and one case covers a choice made after the activity is recreated. Every test signs in
 * and opens the hub first. The helpers always act on the latest dialog and on the fragment in
 * main_parents, so each step must idle before the next helper reads them.
 */
package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.fragment.ReserveInfoEditFragment;
import com.android.yesicity.fragment.ReserveInfoFragment2;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The hub's dialogs: each choice reaches the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Reassigned when the rotation test recreates the activity, so the helpers act on the new
	 * instance.
	 */
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	private AlertDialog dialog() {
		// Casts the most recent dialog, so it throws if the latest one is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Fragment top() {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	private String text(int id) {
		return ((TextView) top().getView().findViewById(id)).getText().toString();
	}

	/** Taps a view of the screen on top. */
	private void tap(int id) {
		top().getView().findViewById(id).performClick();
		// Idling lets the click's posted work, such as showing a dialog, run before the test goes
		// on.
		idle();
	}

	private void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens a screen on top of the current one, as the screen that leads to it does. */
	private <T extends Fragment> T open(T fragment, Bundle args) {
		fragment.setArguments(args);
		hub.directToFragment(top(), fragment);
		idle();
		return fragment;
	}

	private Bundle shopArgs() {
		Shop shop = new Shop();
		shop.setId(1);
		shop.setName("老宁波海鲜馆");
		Bundle args = new Bundle();
		args.putSerializable("shop", shop);
		return args;
	}

	/**
	 * Scans every dialog shown so far and keeps the last ProgressDialog whose message equals the
	 * given string resource. It returns null when none matches, which is what the waits and
	 * asserts below test for.
	 */
	private ProgressDialog progress(int message) {
		ProgressDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && hub.getString(message).equals(shadowOf((ProgressDialog) d).getMessage().toString())) {
				found = (ProgressDialog) d;
			}
		}
		return found;
	}

	@Test
	public void reserveTimeAndDateChoicesFillTheBookingForm() {
		Bundle args = shopArgs();
		args.putBoolean("is_waimai", false);
		open(new ReserveInfoEditFragment(), args);
		tap(R.id.time_show);
		((WheelView) dialog().findViewById(R.id.sex)).setCurrentItem(2);
		confirm();
		assertEquals("晚上", text(R.id.time_show));
		tap(R.id.date_show);
		((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(2030, 0, 5);
		TimePicker time = (TimePicker) dialog().findViewById(R.id.time_picker);
		time.setHour(19);
		time.setMinute(30);
		confirm();
		assertEquals("2030-1-5 19:30", text(R.id.date_show));
	}

	@Test
	public void reserveTimeChoiceAfterRotationFillsTheForm() {
		Bundle args = shopArgs();
		args.putBoolean("is_waimai", false);
		open(new ReserveInfoEditFragment(), args);
		tap(R.id.time_show);
		// The activity controller is read from a private field of the shadow so the activity can
		// be recreated while the time dialog is open. The choice made afterwards must still reach
		// the recreated form.
		ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(hub), "controller");
		hub = controller.recreate().get();
		idle();
		((WheelView) dialog().findViewById(R.id.sex)).setCurrentItem(2);
		confirm();
		assertEquals("晚上", text(R.id.time_show));
	}

	@Test
	public void reserveChoicesAlsoFillTheStepByStepForm() {
		open(new ReserveInfoFragment2(), shopArgs());
		tap(R.id.time_show);
		((WheelView) dialog().findViewById(R.id.sex)).setCurrentItem(1);
		confirm();
		assertEquals("中午", text(R.id.time_show));
		tap(R.id.date_show);
		((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(2030, 11, 24);
		confirm();
		assertTrue(text(R.id.date_show).startsWith("2030-12-24 "));
	}

	@Test
	public void foodOrderMenuChoiceReachesTheOrderScreen() {
		Bundle args = shopArgs();
		YCOrder order = new YCOrder();
		order.setId(1);
		args.putSerializable("ycorder", order);
		FoodOrderFragment food = open(new FoodOrderFragment(), args);
		// Opens the food order menu for this screen. Choosing item 0 while no dish is selected
		// produces the at-least-one-dish toast, which shows the choice arrived at
		// FoodOrderFragment.
		hub.onClickFoodOrderLabel(food);
		idle();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(hub.getString(R.string.at_least_one_dish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterOrderMenuChoiceReachesThePlacedOrder() {
		YCOrder order = new YCOrder();
		order.setId(1);
		// An empty food_list is enough here, because only the map choice is exercised.
		Intent intent = new Intent(hub, ConfirmSeatOrderActivity.class).putExtras(shopArgs())
				.putExtra("ycorder", order).putExtra("food_list", new HashMap<Long, YCMenu>());
		// The confirm activity is held as a MainActivity, which it must extend for this assignment
		// to compile.
		MainActivity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, intent).setup().get();
		Fragment placed = confirm.getSupportFragmentManager().findFragmentById(R.id.main_parents);
		confirm.onClickAfterFoodOrderLabel(placed);
		idle();
		// The after-order menu has three items; item 0 starts the venue map for the shop passed in
		// the intent extras.
		assertEquals(3, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		Intent map = shadowOf(confirm).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("老宁波海鲜馆", ((Shop) map.getSerializableExtra("shop")).getName());
	}

	@Test
	public void photoPreviewAndPostingShowProgressUntilDone() throws Exception {
		// Storage is marked mounted so the camera choice can produce an output file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(R.id.nav_post);
		tap(R.id.picker);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		ShadowActivity shadow = shadowOf(hub);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a real 40 by 40 PNG at the capture path, so the result handler has an image file
		// to load for the preview.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the camera result as if the capture succeeded, which starts the preview load.
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Waits until the loading progress dialog has been shown and then hidden again.
		waitFor(() -> progress(R.string.loading) != null && !progress(R.string.loading).isShowing());
		((EditText) top().getView().findViewById(R.id.body)).setText("湖边拍的");
		tap(R.id.send);
		// The uploading progress dialog exists right after send, before the post completes.
		assertTrue(progress(R.string.uploading) != null);
		waitFor(() -> top() instanceof TimelineFragment);
		// Once the timeline is back on top, the uploading dialog must no longer be showing.
		assertFalse(progress(R.string.uploading).isShowing());
	}
}
