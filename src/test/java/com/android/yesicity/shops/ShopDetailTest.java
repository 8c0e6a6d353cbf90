/*
 * Robolectric tests for the shop detail screen inside MainActivity, with the app talking to the
 * in-process server whose store the tests read and seed. setUp signs in, opens the hub and the
 * shop tab, and waits for the first page of shops. openShop then taps a row and waits for the
 * detail to load. Most tests go through the header and tap helpers, which read the detail field,
 * so openShop, or the ads test's own assignment, must run first. Each test then checks what a tap
 * produced: the next fragment, a dialog, a started intent, a toast, or a row in the store.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.fragment.ItemsForOneShopFragment;
import com.android.yesicity.fragment.NearByOneShopListFragment;
import com.android.yesicity.fragment.ReplyShopFragment;
import com.android.yesicity.fragment.ShopDescriptionFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.model.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {
	/**
	 * Hub activity from setUp; every screen under test is read as its top fragment through
	 * top(hub).
	 */
	private MainActivity hub;
	/**
	 * Detail fragment used by header and tap; it stays null until openShop or the ads test sets
	 * it, so those helpers fail if called earlier.
	 */
	private Fragment detail;

	@Before
	public void setUp() throws Exception {
		signInAlice();
		hub = openHub();
		// Opens the shop tab, then blocks until its list shows a known shop, so each test starts
		// from a loaded first page.
		click(hub, R.id.shop_layout);
		ListView lv = list(top(hub), R.id.shop_list);
		waitForRow(lv, "星光咖啡");
	}

	private void openShop(String name) throws Exception {
		clickRow(list(top(hub), R.id.shop_list), name);
		detail = top(hub);
		assertTrue(detail instanceof ShopDetailFragment);
		// The header is filled only after the shop's request answers, so a non-empty address is
		// the signal that the detail has loaded and its fields can be asserted.
		waitFor(() -> header(R.id.address_text).getText().length() > 0);
	}

	/**
	 * Casts whatever view has this id to TextView, so only text views may be passed.
	 */
	private TextView header(int id) {
		return (TextView) detail.getView().findViewById(id);
	}

	/**
	 * idle runs the main looper's queued work, so fragment transactions, dialogs and intents
	 * caused by the click exist before the caller asserts on them.
	 */
	private void tap(int id) {
		detail.getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void detailShowsTheShopAndPagesItsReviews() throws Exception {
		openShop("老宁波海鲜馆");
		assertEquals("海曙区", header(R.id.address_text).getText().toString());
		assertEquals("0574-87000001", header(R.id.vanue_phone).getText().toString());
		assertEquals(View.VISIBLE, header(R.id.vanue_book).getVisibility());
		final ListView reviews = list(detail, R.id.shop_comment_list);
		// The reviews come in pages: the first page holds 5 rows, with headers and footers left
		// out of the count.
		waitFor(() -> rows(reviews) == 5);
		assertTrue(row(reviews, "价格实惠") >= 0);
		// The last adapter position binds the footer; clicking it requests the next page, so the
		// count moves from 5 to 6 and the later review appears.
		reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews).performClick();
		waitFor(() -> rows(reviews) == 6);
		assertTrue(row(reviews, "黄鱼很新鲜") >= 0);
	}

	@Test
	public void descriptionShowsTheShopText() throws Exception {
		openShop("星光咖啡");
		tap(R.id.description_title);
		Fragment f = top(hub);
		assertTrue(f instanceof ShopDescriptionFragment);
		assertTrue(texts(f.getView()).contains("手冲咖啡与甜点。"));
	}

	@Test
	public void callAsksFirstThenDials() throws Exception {
		openShop("星光咖啡");
		tap(R.id.vanue_phone_layout);
		// The phone tap only shows a confirm dialog; the call intent is started after its positive
		// button.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("要拨打电话吗", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI is built from the shop's phone number as stored, dashes kept.
		assertEquals("tel:0574-87000002", call.getDataString());
	}

	@Test
	public void dialAfterRotationCallsTheShop() throws Exception {
		openShop("星光咖啡");
		tap(R.id.vanue_phone_layout);
		// The shadow keeps its ActivityController in a private field named controller, read here
		// by reflection so recreate() can rebuild the activity as a rotation would.
		ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(hub), "controller");
		MainActivity rotated = controller.recreate().get();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dial must come from the recreated activity, which shows the dialog still reaches a
		// live activity after the old one is gone.
		assertEquals("tel:0574-87000002", shadowOf(rotated).getNextStartedActivity().getDataString());
	}

	@Test
	public void addressOpensTheShopOnTheMap() throws Exception {
		openShop("星光咖啡");
		tap(R.id.vanue_address_layout);
		Intent map = shadowOf(hub).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the whole Shop as a Serializable extra under the key shop, not just
		// an id.
		assertEquals("星光咖啡", ((Shop) map.getSerializableExtra("shop")).getName());
	}

	@Test
	public void shopsNearAShopStartWithTheClosest() throws Exception {
		openShop("老宁波海鲜馆");
		tap(R.id.vanue_nearbyvanues);
		assertTrue(top(hub) instanceof NearByOneShopListFragment);
		ListView lv = list(top(hub), R.id.shop_list);
		waitForRow(lv, "川味小馆");
		// The list of nearby shops holds 7 rows once the wanted shop has appeared.
		assertEquals(7, rows(lv));
	}

	@Test
	public void shareOffersTheShareTargets() throws Exception {
		openShop("星光咖啡");
		tap(R.id.share);
		// Share shows a dialog fragment added to the hub's fragment manager under this tag, so it
		// is found there rather than as the top fragment.
		assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment"));
	}

	@Test
	public void reviewNeedsPriceAndTextThenShowsOnTheShop() throws Exception {
		openShop("星光咖啡");
		tap(R.id.comment_textview);
		Fragment f = top(hub);
		assertTrue(f instanceof ReplyShopFragment);
		// The send button checks the price first, then the body, and shows one toast per failed
		// check.
		f.getView().findViewById(R.id.send).performClick();
		assertEquals("请填写人均消费", ShadowToast.getTextOfLatestToast());
		((EditText) f.getView().findViewById(R.id.price_edit)).setText("42");
		f.getView().findViewById(R.id.send).performClick();
		assertEquals("请填写点评内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.getView().findViewById(R.id.body)).setText("甜点好吃");
		f.getView().findViewById(R.id.send).performClick();
		final ListView reviews = list(detail, R.id.shop_comment_list);
		// Passes only after the reply screen has gone back to this same detail fragment and the
		// reloaded reviews list the new text.
		waitFor(() -> top(hub) == detail && row(reviews, "甜点好吃") >= 0);
		Map<String, Object> stored = server().store.find("shop_reviews", "body", "甜点好吃");
		// The store keeps numbers as Long and Double, so the price typed as 42 is read back as
		// 42.0.
		assertEquals(2L, stored.get("shop_id"));
		assertEquals(1L, stored.get("user_id"));
		assertEquals(42.0, stored.get("price"));
	}

	@Test
	public void shareReviewAndProductsCanBeTappedBeforeAnAdsShopHasLoaded() throws Exception {
		final Gallery ads = (Gallery) top(hub).getView().findViewById(R.id.ads_gallery);
		// The ads banner on the shop list holds 2 ads once loaded; position 1 is the second ad.
		waitFor(() -> ads.getAdapter().getCount() == 2);
		final TextView name;
		// Everything inside the block runs before the ad's shop has loaded, so share, review and
		// products must work from the id the ad carries alone.
		synchronized (server().store) { // the stand-in answers once the test lets go of its store
			ads.performItemClick(null, 1, 1);
			detail = top(hub);
			name = header(R.id.name_text);
			tap(R.id.share);
			tap(R.id.comment_textview);
			assertTrue(top(hub) instanceof ReplyShopFragment);
			// The reply screen gets the shop id 5 in its arguments even though the shop itself has
			// not arrived yet.
			assertEquals(5L, top(hub).getArguments().getLong("id"));
			// Goes back to the detail so its products entry can be tapped next.
			hub.onNavBackClick();
			idle();
			tap(R.id.vanue_products);
			assertTrue(top(hub) instanceof ItemsForOneShopFragment);
			assertEquals(5L, top(hub).getArguments().getLong("id"));
		}
		// Once the block ends, the detail's request answers and the name header fills in.
		waitFor(() -> "天一影城".equals(name.getText().toString()));
	}

	@Test
	public void productsShowInTwoColumns() throws Exception {
		List<Map<String, Object>> items = server().store.table("items");
		// Item 9101 marks the seeding as done, so the loop adds nothing when the items are already
		// in the store.
		boolean seeded = server().store.find("items", "id", 9101L) != null;
		for (int i = 1; i <= 3 && !seeded; i++) {
			// The third item gets a price that is not a number, to check how the grid shows it.
			items.add(Store.obj("id", 9100L + i, "shop_id", 3L, "name", "汉堡券" + i, "price", i == 3 ? "暂未定价" : "5" + i,
					"image", Store.obj("url", "http://img.example/i.png"), "skus", new java.util.ArrayList<Object>()));
		}
		openShop("麦乐汉堡");
		tap(R.id.vanue_products);
		assertTrue(top(hub) instanceof ItemsForOneShopFragment);
		ListView grid = list(top(hub), R.id.item_list);
		// Three items give 2 grid rows because each row holds two items: rows 1 and 2 hold items
		// 1–2 and item 3.
		waitFor(() -> rows(grid) == 2);
		assertTrue(row(grid, "汉堡券2") >= 0);
		// The item whose price does not parse shows this text in place of a price.
		assertTrue(row(grid, "￥面议") >= 0);
	}
}
