/*
 * Tests what a shop's detail screen hands to outside services: the venue map, in-app sharing, and
 * sharing to Weibo and WeChat. setUp opens the shop list from the hub, clicks one shop and waits
 * until its address is filled, keeping that detail fragment in detail. shareTo() opens the share
 * dialog and picks a target by its row text. The tests then check the started activity, the rows
 * the test server stored, or the last request recorded on WXAPIFactory.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.outside.Outside.clickRow;
import static com.android.yesicity.outside.Outside.next;
import static com.android.yesicity.outside.Outside.row;
import static com.android.yesicity.outside.Outside.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.ShareToWeiboActivity;
import com.android.yesicity.VenueMapActivity;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopOutsideTest {
	private MainActivity hub;
	private Fragment detail;

	@Before
	public void setUp() throws Exception {
		signInAlice();
		hub = openHub();
		click(hub, R.id.shop_layout);
		final ListView shops = (ListView) top(hub).getView().findViewById(R.id.shop_list);
		// The shop list loads in the background, so the test waits for the row before it clicks
		// it.
		waitFor(() -> row(shops, "老宁波海鲜馆") >= 0);
		clickRow(shops, "老宁波海鲜馆");
		// Read after the click, because the shop's detail is now the top fragment.
		detail = top(hub);
		// A non-empty address shows that the detail data has arrived before any test starts.
		waitFor(() -> ((TextView) detail.getView().findViewById(R.id.address_text)).getText().length() > 0);
	}

	/**
	 * Opens the share dialog, clicks the row that shows target and returns the dialog's list.
	 */
	private ListView shareTo(String target) {
		detail.getView().findViewById(R.id.share_textview).performClick();
		idle();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		int i = row(items, target);
		// Passes a null view, so this works only while the item listener relies on the position
		// alone; a missing target gives position -1.
		items.performItemClick(null, i, i);
		idle();
		return items;
	}

	@Test
	public void venueMapPinsTheShop() {
		detail.getView().findViewById(R.id.vanue_address_layout).performClick();
		VenueMapActivity map = next(hub, VenueMapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		MapController controller = view.getController();
		// E6 values are degrees times a million, so 29870000 / 1e6 = 29.87; the map must centre on
		// the shop at zoom 15.
		assertEquals(29.87, controller.center.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(121.55, controller.center.getLongitudeE6() / 1e6, 1e-5);
		assertEquals(15, controller.zoom);
		// The first overlay must hold exactly one pin.
		assertEquals(1, ((ItemizedOverlay<?>) view.getOverlays().get(0)).items.size());
	}

	@Test
	public void sharingInAppStoresTheShareWithMyComment() throws Exception {
		shareTo("城市动态");
		final ShareToWeiboActivity share = next(hub, ShareToWeiboActivity.class);
		// In-app sharing starts with an empty body, and the comment is typed into it.
		assertEquals("", ((EditText) share.findViewById(R.id.body)).getText().toString());
		((EditText) share.findViewById(R.id.body)).setText("推荐这家店");
		share.findViewById(R.id.send).performClick();
		waitFor(() -> share.isFinishing());
		Map<String, Object> row = null;
		// Scans the shares table for the row with the typed comment; if several match, the last
		// one wins.
		for (Map<String, Object> r : server().store.table("shares")) {
			if ("推荐这家店".equals(r.get("comment"))) row = r;
		}
		assertNotNull(row);
		assertEquals("老宁波海鲜馆", row.get("title"));
		// The id is compared through Number, so the check holds whatever integer type the store
		// keeps.
		assertEquals(1L, ((Number) row.get("user_id")).longValue());
	}

	@Test
	public void sharingToWeiboAndWechatGoesToTheirSdks() throws Exception {
		shareTo("新浪微博");
		ShareToWeiboActivity weibo = next(hub, ShareToWeiboActivity.class);
		String text = ((EditText) weibo.findViewById(R.id.body)).getText().toString();
		// The Weibo text starts with the shop name followed straight away by a link.
		assertTrue(text.startsWith("老宁波海鲜馆http"));
		weibo.findViewById(R.id.send).performClick();
		// The first send ends with the "授权成功" toast and only the second with "分享成功", so two clicks
		// are needed.
		waitFor(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
		weibo.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		// The status is looked up by its exact text and must carry the access token "sso-token".
		Map<String, Object> status = server().store.find("weibo_statuses", "text", text);
		assertEquals("sso-token", status.get("access_token"));

		shareTo("微信好友");
		// The recorded request must have scene 0, the shop name as its title, and a page url
		// ending with the shop's path.
		assertEquals(0, WXAPIFactory.lastReq.scene);
		assertEquals("老宁波海鲜馆", WXAPIFactory.lastReq.message.title);
		assertTrue(((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl.endsWith("/shops/1"));
	}
}
