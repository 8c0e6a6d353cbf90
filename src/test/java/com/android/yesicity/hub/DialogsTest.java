package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.fragment.GroupTopicEditFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.ReserveInfoEditFragment;
import com.android.yesicity.fragment.ReserveInfoFragment2;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	private AlertDialog dialog() {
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

	@Test
	public void cityAndSexChoicesFillTheProfileEditor() throws Exception {
		click(hub, R.id.avatar_top_part);
		waitFor(() -> findText(hub.getWindow().getDecorView(), "alice") != null);
		tap(R.id.edit_user_img);
		tap(R.id.at_city_show);
		WheelView country = (WheelView) dialog().findViewById(R.id.country);
		WheelView city = (WheelView) dialog().findViewById(R.id.city);
		country.setCurrentItem(4);
		city.setCurrentItem(1);
		confirm();
		assertEquals("台湾", text(R.id.at_city_show));
		tap(R.id.sex_show);
		((WheelView) dialog().findViewById(R.id.sex)).setCurrentItem(1);
		confirm();
		assertEquals("男", text(R.id.sex_show));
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
		Intent intent = new Intent(hub, ConfirmSeatOrderActivity.class).putExtras(shopArgs())
				.putExtra("ycorder", order).putExtra("food_list", new HashMap<Long, YCMenu>());
		MainActivity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, intent).setup().get();
		Fragment placed = confirm.getSupportFragmentManager().findFragmentById(R.id.main_parents);
		confirm.onClickAfterFoodOrderLabel(placed);
		idle();
		assertEquals(3, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		Intent map = shadowOf(confirm).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("老宁波海鲜馆", ((Shop) map.getSerializableExtra("shop")).getName());
	}

	@Test
	public void leavingAGroupAsksFirstThenLeaves() throws Exception {
		Store st = server().store;
		Map<String, Object> row = st.insert("groups", Store.obj("section_id", 1L, "name", "枢纽小组",
				"summary", "", "cover", Store.obj("url", ""), "created_at", Store.now()));
		st.insert("group_users", Store.obj("group_id", row.get("id"), "user_id", 1L));
		Group group = new Group();
		group.setId(((Number) row.get("id")).longValue());
		group.setName("枢纽小组");
		Bundle args = new Bundle();
		args.putSerializable("group", group);
		open(new GroupTopicsFragment(), args);
		tap(R.id.quit_layout);
		assertEquals("确定退出小组吗", shadowOf(dialog()).getMessage().toString());
		confirm();
		waitFor(() -> st.findAll("group_users", "group_id", row.get("id")).isEmpty());
	}

	@Test
	public void myEventsChoiceListsTheEventsIMade() throws Exception {
		click(hub, R.id.event_layout);
		tap(R.id.my_title);
		assertEquals(3, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> findText(hub.getWindow().getDecorView(), "周末音乐会") != null);
		assertNull(findText(hub.getWindow().getDecorView(), "东钱湖徒步"));
	}

	@Test
	public void imagePickerTakesAPhotoAndDeletesIt() {
		Group group = new Group();
		group.setId(1);
		Bundle args = new Bundle();
		args.putSerializable("group", group);
		open(new GroupTopicEditFragment(), args);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity shadow = shadowOf(hub);
		tap(R.id.picker);
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		idle();
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		idle();
		tap(R.id.picker);
		assertEquals(3, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(2);
		idle();
		ImageView preview = (ImageView) top().getView().findViewById(R.id.picker);
		assertEquals(R.drawable.blank, shadowOf(preview.getDrawable()).getCreatedFromResId());
		tap(R.id.picker);
		assertEquals(2, dialog().getListView().getCount());
	}
}
