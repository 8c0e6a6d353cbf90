package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.ShareToWeiboActivity;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	private Fragment top() {
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	private void tap(int id) {
		top().getView().findViewById(id).performClick();
		idle();
	}

	private void open(Fragment fragment, String key, java.io.Serializable value) {
		Bundle args = new Bundle();
		args.putSerializable(key, value);
		fragment.setArguments(args);
		hub.directToFragment(top(), fragment);
		idle();
	}

	private boolean shows(String text) {
		return findText(hub.getWindow().getDecorView(), text) != null;
	}

	@Test
	public void shareDialogOffersTheTargetsAndSharesInApp() throws Exception {
		open(new ShopDetailFragment(), "shop", 1L);
		waitFor(() -> shows("老宁波海鲜馆"));
		tap(R.id.share_textview);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(findText(dialog.getWindow().getDecorView(), "分享到") != null);
		ListView items = (ListView) dialog.findViewById(R.id.items);
		assertEquals(4, items.getAdapter().getCount());
		assertEquals(hub.getString(R.string.share_to_yescity), items.getAdapter().getItem(3));
		items.performItemClick(null, 3, 3);
		idle();
		Intent share = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShareToWeiboActivity.class.getName(), share.getComponent().getClassName());
		Bundle extra = share.getBundleExtra("wechat");
		assertEquals("yesicity", extra.getString("target"));
		assertEquals("老宁波海鲜馆", extra.getString("share_title"));
		assertEquals("http://www.cityguide.example//shops/1", extra.getString("url"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nearbyShopsAreSearchedAroundTheDevicesLocation() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) hub.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		click(hub, R.id.nearby_shop);
		waitFor(() -> shows("川味小馆"));
		assertFalse(shows("老宁波海鲜馆"));
	}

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
	public void postingAPhotoStatusShowsProgressAndRefreshesTheTimeline() throws Exception {
		String text = "枢纽测试动态" + System.nanoTime();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(R.id.nav_post);
		tap(R.id.picker);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		ShadowActivity shadow = shadowOf(hub);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(photo.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(() -> progress(R.string.loading) != null && !progress(R.string.loading).isShowing());
		((EditText) top().getView().findViewById(R.id.body)).setText(text);
		long photos = server().store.table("photos").size();
		tap(R.id.send);
		waitFor(() -> top() instanceof TimelineFragment && shows(text));
		assertFalse(progress(R.string.uploading).isShowing());
		assertEquals(photos + 1, server().store.table("photos").size());
	}

	@Test
	public void savingAnAddressRefreshesTheAddressList() throws Exception {
		String street = "枢纽路" + System.nanoTime() + "号";
		click(hub, R.id.mymailingaddress_relativelayout);
		Fragment list = top();
		tap(R.id.new_user_address);
		((EditText) top().getView().findViewById(R.id.name_edit)).setText("王小丽");
		((EditText) top().getView().findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) top().getView().findViewById(R.id.address_edit)).setText(street);
		((EditText) top().getView().findViewById(R.id.postcode_edit)).setText("315000");
		tap(R.id.submit_text);
		waitFor(() -> top() == list && shows(street));
	}

	@Test
	public void backClosesTheCommentBoxBeforeLeavingTheScreen() {
		SearchEvent event = new SearchEvent();
		event.setId(2);
		open(new EventDetailFragment(), "event", event);
		View box = top().getView().findViewById(R.id.layout_send_comment);
		tap(R.id.comment_textview);
		assertEquals(View.VISIBLE, box.getVisibility());
		hub.onBackPressed();
		idle();
		assertEquals(View.GONE, box.getVisibility());
		assertTrue(top() instanceof EventDetailFragment);
		hub.onBackPressed();
		idle();
		assertTrue(top() instanceof TimelineFragment);
	}

	@Test
	public void payResultReachesTheOrderScreen() throws Exception {
		Shop shop = new Shop();
		shop.setId(1);
		shop.setName("老宁波海鲜馆");
		YCOrder order = new YCOrder();
		order.setId(1);
		Intent intent = new Intent(hub, ConfirmSeatOrderActivity.class).putExtra("shop", shop)
				.putExtra("ycorder", order).putExtra("food_list", new HashMap<Long, YCMenu>());
		Activity confirm = Robolectric.buildActivity(ConfirmSeatOrderActivity.class, intent).setup().get();
		confirm.findViewById(R.id.more).performClick();
		ShadowActivity shadow = shadowOf(confirm);
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent pay = shadow.getNextStartedActivityForResult().intent;
		assertTrue(pay.getStringExtra("tn").startsWith("TN"));
		shadow.receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		idle();
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
	}
}
