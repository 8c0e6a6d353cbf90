/*
 * Tests the mall item detail screen reached from the product grid: photos, options and their
 * prices, quantity bounded by stock, description, the comment bar, sharing, and leaving before the
 * detail loads. The openItem helpers reach the detail and wait until the stock text appears, which
 * marks the detail data as applied; other test classes reuse them. Two tests hold the store's lock
 * around the tap so the reply is held back, to check what the screen does before and after its
 * data arrives.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickCell;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.text;
import static com.android.yesicity.mall.Mall.texts;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.global.Constant;
import com.android.yesicity.fragment.ItemDescriptionFragment;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.fragment.YCItemsListFragment;
import com.android.yesicity.model.StringListMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

	/**
	 * Signs in, opens the product entry, and returns the hub showing the named item's loaded
	 * detail.
	 */
	static MainActivity openItem(String name) throws Exception {
		return openItem(hubAt(R.id.product_layout), name);
	}

	/**
	 * Works on an already open product list. It waits for the row holding the name, taps that cell
	 * of the two-column grid, and waits until left_count has text, so callers can read detail
	 * fields right away.
	 */
	static MainActivity openItem(final MainActivity hub, String name) throws Exception {
		ListView grid = (ListView) view(hub, R.id.item_sort_list);
		waitForRow(grid, name);
		clickCell(grid, name);
		assertTrue(top(hub) instanceof ItemDetailFragment);
		waitFor(() -> text(hub, R.id.left_count).length() > 0);
		return hub;
	}

	@Test
	public void detailShowsPhotosOptionsSkuPriceQuantityAndDescription() throws Exception {
		MainActivity hub = openItem("宁波年糕礼盒");
		assertEquals("宁波年糕礼盒", text(hub, R.id.name));
		assertEquals("库存20", text(hub, R.id.left_count));
		assertEquals("120", text(hub, R.id.total_sale_num));
		// The cover holds one child view per photo, two for this item. Tapping it passes the same
		// two images to the gallery.
		assertEquals(2, ((android.view.ViewGroup) view(hub, R.id.cover_layout)).getChildCount());
		tap(hub, R.id.cover_layout);
		android.content.Intent gallery = org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity();
		assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, ((StringListMode) gallery.getSerializableExtra("images_list")).getLists().size());
		assertEquals("500g|1000g|", texts(view(hub, R.id.choice_layout)));
		assertEquals("￥38.00", text(hub, R.id.price));
		// Tapping the view with id 101 changes the shown price from ￥38.00 to ￥68.00.
		tap(hub, 101);
		assertEquals("￥68.00", text(hub, R.id.price));

		EditText count = (EditText) view(hub, R.id.count);
		// Quantity steps: plus from 1 gives 2. At 20, equal to the stock of 20, plus keeps 20.
		// Non-numeric text "x" becomes 1 on minus, and minus at 1 stays at 1.
		tap(hub, R.id.plus);
		assertEquals("2", count.getText().toString());
		count.setText("20");
		tap(hub, R.id.plus);
		assertEquals("20", count.getText().toString());
		count.setText("x");
		tap(hub, R.id.minus);
		assertEquals("1", count.getText().toString());
		tap(hub, R.id.minus);
		assertEquals("1", count.getText().toString());

		tap(hub, R.id.description_title);
		assertTrue(top(hub) instanceof ItemDescriptionFragment);
		assertEquals("宁波年糕礼盒", text(hub, R.id.title));
		assertTrue(text(hub, R.id.description).contains("手工水磨年糕，软糯香甜。"));
	}

	@Test
	public void commentBarNeedsTextAndLeavesNoProgressDialog() throws Exception {
		MainActivity hub = openItem("宁波汤圆");
		tap(hub, R.id.comment_textview);
		assertEquals(android.view.View.VISIBLE, view(hub, R.id.layout_send_comment).getVisibility());
		// Sending with an empty reply box only raises the need_comment_content toast.
		tap(hub, R.id.btn_send);
		assertEquals(hub.getString(R.string.need_comment_content), ShadowToast.getTextOfLatestToast());
		((EditText) view(hub, R.id.edit_reply)).setText("看起来不错");
		tap(hub, R.id.btn_send);
		// After a send with text, no dialog is left under the updating dialog tag once the tap has
		// been idled through.
		assertNull(hub.getSupportFragmentManager().findFragmentByTag(Constant.UPDATING_DIALOG_FRAGMENT));
	}

	@Test
	public void shareWaitsForTheDetailThenSharesTheItem() throws Exception {
		final MainActivity hub = hubAt(R.id.product_layout);
		ListView grid = (ListView) view(hub, R.id.item_sort_list);
		waitForRow(grid, "宁波年糕礼盒");
		// The stand-in answers nothing while its store is held, so the detail has not loaded yet.
		synchronized (store()) {
			clickCell(grid, "宁波年糕礼盒");
			assertTrue(top(hub) instanceof ItemDetailFragment);
			tap(hub, R.id.share_textview);
			// A share tap made before the detail arrived opens no share dialog.
			assertNull(hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment"));
		}
		waitFor(() -> text(hub, R.id.left_count).length() > 0);
		// Once left_count shows that the detail has loaded, share opens the dialog with the item
		// name and a link ending in /items/1.
		tap(hub, R.id.share_textview);
		android.os.Bundle args = hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment").getArguments();
		assertEquals("宁波年糕礼盒", args.getString("share_title"));
		assertTrue(args.getString("url").endsWith("/items/1"));
	}

	@Test
	public void aDetailReplyAfterLeavingIsDropped() throws Exception {
		MainActivity hub = hubAt(R.id.product_layout);
		ListView grid = (ListView) view(hub, R.id.item_sort_list);
		waitForRow(grid, "宁波年糕礼盒");
		// The lock keeps the detail reply back until nav_back has already popped the detail
		// screen.
		synchronized (store()) {
			clickCell(grid, "宁波年糕礼盒");
			assertTrue(top(hub) instanceof ItemDetailFragment);
			tap(hub, R.id.nav_back);
		}
		// The reply reaches the detail screen after it left.
		for (int i = 0; i < 20; i++) {
			// Twenty rounds of a 50 ms sleep plus idle, about a second, give the late reply time
			// to be delivered. The list must still be on top afterwards.
			Thread.sleep(50);
			idle();
		}
		assertTrue(top(hub) instanceof YCItemsListFragment);
	}
}
