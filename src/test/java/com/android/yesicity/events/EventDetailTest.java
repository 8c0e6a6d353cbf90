/*
 * Exercises the event detail screen through the real app under Robolectric: setUp signs in alice
 * and opens the hub for each test, the Events helpers open an event by title and read its views,
 * and each test taps views on the fragment. Each test then waits on the main looper for backend
 * replies and checks both the screen and the rows the backend stored. Changes the screen makes at
 * once, such as counts and button texts, are asserted right after the click, and stored rows only
 * inside waitFor. Tests that add rows remove them in finally.
 */
package com.android.yesicity.events;

import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.context;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.events.Events.openEvent;
import static com.android.yesicity.events.Events.stored;
import static com.android.yesicity.events.Events.text;
import static com.android.yesicity.events.Events.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.EventJoinUserFragment;
import com.android.yesicity.fragment.EventReplyFragment;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.StringListMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
	/**
	 * Built fresh for each test by setUp.
	 */
	private MainActivity hub;

	@Before
	public void setUp() {
		// The sign-in is saved before the hub is built so it opens as alice, user 1.
		signInAlice();
		hub = openHub();
	}

	/**
	 * Idling after the click lets the work it posts to the main looper run before the next
	 * assertion.
	 */
	private void click(Fragment f, int id) {
		view(f, id).performClick();
		idle();
	}

	@Test
	public void detailShowsTheEventItsCommentsPhotosAndCounts() throws Exception {
		final Fragment f = openEvent(hub, "宁波当代艺术展");
		final ListView comments = view(f, R.id.event_comment_list);
		// Comments and counts come from the backend, so both are awaited before the order of rows
		// is compared.
		waitFor(() -> row(comments, "周末去看看") >= 0 && text(f, R.id.join_count).equals("2"));
		// A smaller position means the comment is listed higher.
		assertTrue(row(comments, "周末去看看") < row(comments, "作品很有意思"));
		assertEquals("2014-05-01至2030-12-31 每天10:00~18:00", text(f, R.id.time_text));
		assertTrue(text(f, R.id.body_content).contains("本地艺术家的当代作品联展"));
		assertEquals("2", text(f, R.id.like_count));
		// This event offers nothing to buy, unlike the one in the paying test.
		assertEquals(View.GONE, view(f, R.id.buy_textview).getVisibility());
		final GridView photos = view(f, R.id.cover_grid);
		waitFor(() -> photos.getAdapter().getCount() == 1);

		// The grid's single photo is tapped; the gallery is checked through the next intent the
		// hub started.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Intent gallery = shadowOf(hub).getNextStartedActivity();
		assertEquals("com.android.yesicity.ImageGallery", gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("images_position", -1));
		assertNotNull(gallery.getSerializableExtra("images_list"));
		assertTrue(gallery.getSerializableExtra("images_list") instanceof StringListMode);
	}

	@Test
	public void watchingAndUnwatchingMovesTheCountAtOnce() throws Exception {
		final Fragment f = openEvent(hub, "老外滩手作市集");
		assertEquals("0", text(f, R.id.like_textview));
		// The count changes as soon as the button is tapped; only the stored watch row needs
		// waitFor.
		click(f, R.id.like_textview);
		assertEquals("1", text(f, R.id.like_textview));
		waitFor(() -> stored("event_watches", 4, 1) != null);
		click(f, R.id.like_textview);
		assertEquals("0", text(f, R.id.like_textview));
		waitFor(() -> stored("event_watches", 4, 1) == null);
	}

	@Test
	public void joiningShowsQuitAndThePhotoButton() throws Exception {
		final Fragment f = openEvent(hub, "东钱湖徒步");
		// The join button must first settle on its member text; the photo button is shown only in
		// that state.
		waitFor(() -> text(f, R.id.join_textview).equals("退出活动"));
		assertEquals(View.VISIBLE, view(f, R.id.take_pic).getVisibility());
		click(f, R.id.join_textview);
		assertEquals("我要参加", text(f, R.id.join_textview));
		assertEquals(View.GONE, view(f, R.id.take_pic).getVisibility());
		// Leaving updates the screen at once, while the removal of the stored join row is awaited.
		waitFor(() -> stored("event_joins", 3, 1) == null);
		click(f, R.id.join_textview);
		assertEquals("退出活动", text(f, R.id.join_textview));
		waitFor(() -> stored("event_joins", 3, 1) != null);
	}

	@Test
	public void inlineCommentIsSentAndShown() throws Exception {
		final Fragment f = openEvent(hub, "老外滩手作市集");
		click(f, R.id.comment_textview);
		assertEquals(View.VISIBLE, view(f, R.id.layout_send_comment).getVisibility());
		// Sending with an empty box only toasts the need_comment_content message.
		click(f, R.id.btn_send);
		assertEquals(context().getString(R.string.need_comment_content), ShadowToast.getTextOfLatestToast());
		((EditText) view(f, R.id.edit_reply)).setText("  下周见  ");
		// The text was typed with surrounding spaces; the stored body asserted below has them
		// trimmed.
		click(f, R.id.btn_send);
		final ListView comments = view(f, R.id.event_comment_list);
		waitFor(() -> row(comments, "下周见") >= 0);
		assertEquals(View.GONE, view(f, R.id.layout_send_comment).getVisibility());
		assertTrue(stored("event_comments", 4, 1).get("body").equals("下周见"));
	}

	@Test
	public void shareOpensTheSharePickerWithTheEvent() throws Exception {
		click(openEvent(hub, "老外滩手作市集"), R.id.share_textview);
		// The share picker is found by its fragment tag and checked through its arguments.
		Bundle args = hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment").getArguments();
		assertEquals("老外滩手作市集", args.getString("share_title"));
		assertTrue(args.getString("url").endsWith("/events/4"));
		assertEquals("http://img.example/events/4.png", args.getString("cover"));
	}

	@Test
	public void payingFetchesAnOrderThenOpensUnionPay() throws Exception {
		YesicityApplication app = (YesicityApplication) context().getApplicationContext();
		// Without a saved phone the first tap must be refused with a toast and leave no order.
		app.sharedPreferences.edit().remove("user_phone").commit();
		final Fragment f = openEvent(hub, "周末音乐会");
		final View pay = view(f, R.id.buy_textview);
		waitFor(() -> text(f, R.id.price_info).length() > 0);
		assertEquals("30.0元", text(f, R.id.price_info));
		assertEquals(View.VISIBLE, pay.getVisibility());
		click(f, R.id.buy_textview);
		assertEquals("请在编辑个人信息页面，填写手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(stored("event_orders", 2, 1));

		app.sharedPreferences.edit().putString("user_phone", "13800000001").commit();
		click(f, R.id.buy_textview);
		// The pay button's listener stops being the fragment once the order has arrived, which
		// marks the second tap's request as done.
		waitFor(() -> shadowOf(pay).getOnClickListener() != f);
		Map<String, Object> order = stored("event_orders", 2, 1);
		assertEquals("13800000001", order.get("mobile"));
		// The third tap, with the order in hand, starts the UnionPay activity for a result,
		// passing the order's trade_no as tn.
		click(f, R.id.buy_textview);
		ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals("com.unionpay.uppay.PayActivity", started.intent.getComponent().getClassName());
		assertEquals(order.get("trade_no"), started.intent.getStringExtra("tn"));
	}

	@Test
	public void joinedAndWatchingUsersOpenTheirProfiles() throws Exception {
		final Fragment f = openEvent(hub, "宁波当代艺术展");
		waitFor(() -> text(f, R.id.join_count).equals("2"));
		click(f, R.id.show_watched);
		Fragment watchers = top(hub);
		assertTrue(watchers instanceof EventJoinUserFragment);
		assertEquals("2人感兴趣", text(watchers, R.id.title));
		// Back returns to the detail fragment so the joined list opens from it.
		hub.onNavBackClick();
		click(f, R.id.show_joined);
		Fragment joined = top(hub);
		assertEquals("2人参加", text(joined, R.id.title));
		ListView users = view(joined, R.id.user_list);
		assertTrue(row(users, "carol") >= 0);
		// bob is the user with id 2, as the profile's arguments show.
		clickRow(users, "bob");
		Fragment profile = top(hub);
		assertTrue(profile instanceof UserInfoFragment);
		assertEquals(2, profile.getArguments().getInt("user_id"));
	}

	@Test
	public void tappingACommentOpensTheReplyScreen() throws Exception {
		final Fragment f = openEvent(hub, "宁波当代艺术展");
		final ListView comments = view(f, R.id.event_comment_list);
		waitFor(() -> row(comments, "作品很有意思") >= 0);
		clickRow(comments, "作品很有意思");
		final Fragment reply = top(hub);
		assertTrue(reply instanceof EventReplyFragment);
		click(reply, R.id.send);
		assertEquals(context().getString(R.string.need_comment_content), ShadowToast.getTextOfLatestToast());
		((EditText) view(reply, R.id.body)).setText("同感");
		click(reply, R.id.send);
		// Sending a reply pops back to the detail fragment, where the new comment then appears.
		waitFor(() -> top(hub) == f && row(comments, "同感") >= 0);
		assertEquals("同感", stored("event_comments", 1, 1).get("body"));
	}

	@Test
	public void aJoinedUserUploadsAPhoto() throws Exception {
		final Fragment f = openEvent(hub, "东钱湖徒步");
		waitFor(() -> view(f, R.id.take_pic).getVisibility() == View.VISIBLE);
		click(f, R.id.take_pic);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The chooser's second item, position 1, starts a pick intent for a result.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = File.createTempFile("lake", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// A temporary file is returned as the picked image, so the upload's stored url ends with
		// its name.
		shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final GridView photos = view(f, R.id.cover_grid);
		waitFor(() -> photos.getAdapter().getCount() == 1);
		assertTrue(((String) stored("event_photos", 3, 1).get("image_url")).endsWith(photo.getName()));
	}

	@Test
	public void theFooterLoadsTheNextPageOfComments() throws Exception {
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// 25 comments are added to event 4, which the share test shows is the event opened below.
		for (int i = 0; i < 25; i++) {
			added.add(insert("event_comments", "event_id", 4, "user_id", 2, "body", "第" + i + "条", "created_at", "2014-06-01T10:00:00+08:00"));
		}
		try {
			final int total = rows("event_comments", "event_id", 4).size();
			final Fragment f = openEvent(hub, "老外滩手作市集");
			final ListView comments = view(f, R.id.event_comment_list);
			// Two adapter items are subtracted as non-comments; the first page stops at 20, short
			// of the total.
			waitFor(() -> comments.getAdapter().getCount() - 2 == 20);
			final View footer = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
			// Tapping the footer loads the rest; once all are shown the footer hides.
			footer.performClick();
			waitFor(() -> comments.getAdapter().getCount() - 2 == total);
			assertTrue(row(comments, "第0条") >= 0);
			assertEquals(View.GONE, footer.getVisibility());
		} finally {
			// The inserted maps themselves are removed, under the store's lock as in
			// AppTestSupport, so other tests see only the seeded comments.
			synchronized (store()) {
				store().table("event_comments").removeAll(added);
			}
		}
	}

	@Test
	public void aSpecialEventWithoutIdShowsItsFieldsAndIgnoresActions() throws Exception {
		// The special's item has no id, so the detail screen opened from it has no event to act
		// on.
		Map<String, Object> special = insert("specials", "special", "arts", "kind", "events", "item",
				Store.obj("title", "筹备中的展览", "address", "宁波美术馆", "start_date", "2014-05-01", "end_date", "2030-12-31",
						"event_watched_users_count", 3));
		try {
			tapMenu(R.id.art_layout);
			// The next menu is tapped only after the updating dialog fragment has gone.
			waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(Constant.UPDATING_DIALOG_FRAGMENT) == null);
			tapMenu(R.id.layout_events);
			final ListView list = view(top(hub), R.id.item_sort_list);
			waitFor(() -> row(list, "筹备中的展览") >= 0);
			clickRow(list, "筹备中的展览");
			final Fragment f = top(hub);
			assertTrue(f instanceof EventDetailFragment);
			assertEquals("筹备中的展览", text(f, R.id.name_text));
			assertEquals("3", text(f, R.id.like_count));
			click(f, R.id.like_textview);
			click(f, R.id.join_textview);
			click(f, R.id.share_textview);
			click(f, R.id.comment_textview);
			((EditText) view(f, R.id.edit_reply)).setText("什么时候开始");
			click(f, R.id.btn_send);
			// None of the taps had an effect: the fragment is still on top, the count is unchanged
			// and no share picker was added.
			assertEquals(f, top(hub));
			assertEquals("3", text(f, R.id.like_count));
			assertNull(hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment"));
		} finally {
			synchronized (store()) {
				// Removing the special keeps the other lists as seeded.
				store().table("specials").remove(special);
			}
		}
	}

	private void tapMenu(int id) {
		// Qualified because this class's own click takes a fragment.
		com.android.yesicity.AppTestSupport.click(hub, id);
	}
}
