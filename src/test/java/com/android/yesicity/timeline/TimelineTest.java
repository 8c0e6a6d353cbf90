/*
 * Robolectric tests for the timeline in MainActivity: how each event type is shown and where a tap
 * leads, paging and pull-to-refresh, posting a status with photos, and a status's comment thread
 * with its reply paths. The static helpers find a row by event type and message, bind a detached
 * row view, tap rows and views followed by an idle, and insert statuses into or count comments in
 * the server's store. Tests that add rows to the store take them out again in finally blocks, so
 * later reads of the same tables see what they expect.
 */
package com.android.yesicity.timeline;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.AppTestSupport.signIn;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.DoingFragment;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.GroupTopicDetailFragment;
import com.android.yesicity.fragment.ListDialogFragment;
import com.android.yesicity.fragment.OrderDetailFragment;
import com.android.yesicity.fragment.ReplyDoingEditFragment;
import com.android.yesicity.fragment.ReplyDoingFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	static Fragment top(MainActivity hub) {
		// The fragment now in the hub's main container.
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static ListView timelineList(MainActivity hub) throws Exception {
		final ListView list = (ListView) hub.findViewById(R.id.timeline_list);
		// The adapter holds one view beyond the rows, so a count above 1 means at least one event
		// has loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	/** Position of the first timeline row of this type and message (null: any). */
	static int row(ListView list, String type, String message) {
		// Entries that are not Timeline objects, such as a header or footer, are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Timeline && ((Timeline) o).getEventType().equals(type)
					&& (message == null || message.equals(((Timeline) o).getMessage()))) return i;
		}
		// A missing row fails the test here instead of returning -1, so callers may use the result
		// as a position directly.
		throw new AssertionError("no row " + type);
	}

	static View bind(ListView list, int position) {
		// Passing null as the convert view builds a fresh row view that is not the one on screen,
		// so it can be read without scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int position) {
		// The item id comes from the adapter, as a real tap would pass it to the click listener.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	static void clickIn(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		idle();
	}

	/** Opens the thread of the status with this message from the timeline. */
	static ReplyDoingFragment openThread(MainActivity hub, String message) throws Exception {
		ListView list = timelineList(hub);
		tap(list, row(list, "doing", message));
		final ReplyDoingFragment thread = (ReplyDoingFragment) top(hub);
		final ListView comments = (ListView) thread.getView().findViewById(R.id.reply_doing_list);
		// Waits for the thread's comments, so callers can read them right after this returns.
		waitFor(() -> comments.getCount() > 2);
		return thread;
	}

	/** A new status of this user in the store. */
	static Map<String, Object> statusOf(int userId, String message) {
		// Inserts a doing event for this user, timed now, so it shows as a status; the returned
		// map is what tests later remove from the table.
		return server().store.insert("timeline_events", Store.obj("user_id", userId, "event_type", "doing",
				"message", message, "created_at", Store.now()));
	}

	static boolean hasComment(ListView list, String body) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Comment && body.equals(((Comment) o).getBody())) return true;
		}
		return false;
	}

	/**
	 * Counts the store's comments for this event, to check that a reply reached the server.
	 */
	static int comments(long eventId) {
		return server().store.findAll("timeline_comments", "timeline_event_id", eventId).size();
	}

	@Test
	public void timelineShowsEachEventTypeAndTapsLeadToTheirScreens() throws Exception {
		signInAlice();
		MainActivity hub = openHub();
		assertTrue(top(hub) instanceof TimelineFragment);
		ListView list = timelineList(hub);
		// Each event type builds its own title or content text from the event's user, target and
		// message.
		assertEquals("alice 说", text(bind(list, row(list, "doing", "今天天气真好")), R.id.timeline_title));
		View review = bind(list, row(list, "new_review", null));
		assertEquals("bob 去过了 老宁波海鲜馆", text(review, R.id.timeline_title));
		// A review row shows a star image chosen from its rating, here stars40.
		assertEquals(R.drawable.stars40, shadowOf(((ImageView) review.findViewById(R.id.rate_img)).getDrawable()).getCreatedFromResId());
		assertEquals("bob 开始关注 alice", text(bind(list, row(list, "follow", null)), R.id.timeline_title));
		assertEquals("在 老宁波海鲜馆 订了餐", text(bind(list, row(list, "new_seat_order", null)), R.id.doing_content));
		assertEquals("bob 决定要参加活动 宁波当代艺术展", text(bind(list, row(list, "join_event", null)), R.id.timeline_title));
		assertEquals("new_badge", text(bind(list, row(list, "new_badge", null)), R.id.timeline_title));

		// types and screens are parallel arrays of 8 entries: tapping a row of types[i] must open
		// screens[i].
		String[] types = { "follow", "doing", "new_review", "join_event", "watch_event", "new_seat_order", "new_reply", "new_topic" };
		Class<?>[] screens = { UserInfoFragment.class, ReplyDoingFragment.class, ShopDetailFragment.class,
				EventDetailFragment.class, EventDetailFragment.class, OrderDetailFragment.class,
				GroupTopicDetailFragment.class, GroupTopicDetailFragment.class };
		for (int i = 0; i < types.length; i++) {
			tap(list, row(list, types[i], null));
			// The type is passed as the assertion message, so a failure names the event type that
			// led to the wrong screen.
			assertEquals(types[i], screens[i], top(hub).getClass());
		}
		Fragment before = top(hub);
		tap(list, row(list, "new_share", null));
		// Tapping a share event opens nothing, so the top fragment stays the same.
		assertEquals(before, top(hub));
	}

	@Test
	public void pullDownReloadsTheFirstPageAndTheFooterLoadsTheNext() throws Exception {
		signInAlice();
		List<Map<String, Object>> extra = new java.util.ArrayList<Map<String, Object>>();
		// Five more statuses give more events than one page holds, so the footer has a next page
		// to load.
		for (int i = 0; i < 5; i++) {
			extra.add(statusOf(1, "翻页用"));
		}
		MainActivity hub = openHub();
		final ListView list = timelineList(hub);
		final int firstPage = list.getAdapter().getCount();
		// The first page holds 15 events; the one extra adapter entry is the footer.
		assertEquals(15, firstPage - 1);
		((View) hub.findViewById(R.id.loading_text).getParent()).performClick();
		waitFor(() -> list.getAdapter().getCount() > firstPage);
		try {
			// The list must be scrolled to the top for a downward drag to start a refresh.
			list.setSelection(0);
			idle();
			View pdv = hub.findViewById(R.id.timeline_pd_list);
			long t = android.os.SystemClock.uptimeMillis();
			// Each pair is action and y: 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP, so
			// the events drag down to y 900 and release there.
			for (float[] e : new float[][] { { 0, 0 }, { 2, 300 }, { 2, 900 }, { 1, 900 } }) {
				pdv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
			}
			// The refresh reloads only the first page, so the count falls back to firstPage.
			waitFor(() -> list.getAdapter().getCount() == firstPage);
		} finally {
			server().store.table("timeline_events").removeAll(extra);
		}
	}

	@Test
	public void postingAStatusWithAPhotoUploadsItThenShowsIt() throws Exception {
		// Signs in as user 3, whose id the posted event must carry.
		signIn(3, "token-carol", "carol");
		MainActivity hub = openHub();
		final ListView list = timelineList(hub);
		click(hub, R.id.nav_post);
		DoingFragment doing = (DoingFragment) top(hub);
		// The spaces around the text are trimmed before posting, so the stored message is the bare
		// text.
		type(doing, R.id.body, "  东钱湖边晒太阳  ");
		pickPhoto(hub, doing);
		int photos = server().store.table("photos").size();
		clickIn(doing, R.id.send);
		waitFor(() -> {
			// The scan only runs once the post screen has closed back to the timeline, so a match
			// means the refreshed timeline shows the post.
			for (int i = 0; top(hub) instanceof TimelineFragment && i < list.getCount(); i++) {
				Object o = list.getItemAtPosition(i);
				if (o instanceof Timeline && "东钱湖边晒太阳".equals(((Timeline) o).getMessage())) return true;
			}
			return false;
		});
		Map<String, Object> posted = server().store.find("timeline_events", "message", "东钱湖边晒太阳");
		assertEquals(3L, ((Number) posted.get("user_id")).longValue());
		// The picked photo is uploaded as its own row in photos, and the status lists its one id.
		assertEquals(photos + 1, server().store.table("photos").size());
		assertEquals(1, ((List<?>) posted.get("photo_ids")).size());
	}

	/** Picks an album photo through the picker dialog, as a user would. */
	static void pickPhoto(final MainActivity hub, final DoingFragment doing) throws Exception {
		clickIn(doing, R.id.picker);
		// The picker dialog's item 1 is the album choice, which starts an ACTION_PICK activity for
		// a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a small 40 by 40 JPEG so the picked file holds a real image to load.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final ImageView picker = (ImageView) doing.getView().findViewById(R.id.picker);
		// The picker image is cleared first, so the wait below only passes once the returned image
		// has loaded.
		picker.setImageDrawable(null);
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> picker.getDrawable() != null);
	}

	@Test
	public void aStatusNeedsTextAndAtMostNinePhotos() throws Exception {
		signIn(3, "token-carol", "carol");
		MainActivity hub = openHub();
		click(hub, R.id.nav_post);
		DoingFragment doing = (DoingFragment) top(hub);
		// A body of spaces alone counts as empty.
		type(doing, R.id.body, "   ");
		clickIn(doing, R.id.send);
		assertEquals(hub.getString(R.string.need_doing_content), ShadowToast.getTextOfLatestToast());
		// pickPhoto takes each started pick intent, so none are left over after nine photos.
		for (int i = 0; i < 9; i++) {
			pickPhoto(hub, doing);
		}
		clickIn(doing, R.id.picker);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(hub.getString(R.string.nine_most), ShadowToast.getTextOfLatestToast());
		// A tenth pick shows the nine_most toast and starts no pick activity.
		assertNull(shadowOf(hub).getNextStartedActivityForResult());
	}

	@Test
	public void aStatusThreadShowsItsCommentsAndTakesAReply() throws Exception {
		signInAlice();
		MainActivity hub = openHub();
		// Event 11 in the store is the status opened below; its comment count is read before
		// replying.
		int before = comments(11);
		ReplyDoingFragment thread = openThread(hub, "周末有人一起爬山吗");
		View root = thread.getView();
		assertEquals("bob", text(root, R.id.timeline_title));
		assertEquals("周末有人一起爬山吗", text(root, R.id.doing_content));
		// The thread header shows the status's comment count followed by the 条评论 text.
		assertEquals(before + "条评论", text(root, R.id.comment_num));
		assertTrue(hasComment((ListView) root.findViewById(R.id.reply_doing_list), "我去！"));
		clickIn(thread, R.id.comment_textview);
		// The comment button shows the send box, which hides again after a reply is sent.
		assertEquals(View.VISIBLE, root.findViewById(R.id.layout_send_comment).getVisibility());
		clickIn(thread, R.id.btn_send);
		// Sending with an empty box shows this toast and posts nothing.
		assertEquals(hub.getString(R.string.need_comment_content), ShadowToast.getTextOfLatestToast());
		type(thread, R.id.edit_reply, "带上我");
		clickIn(thread, R.id.btn_send);
		final ListView list = (ListView) root.findViewById(R.id.reply_doing_list);
		waitFor(() -> hasComment(list, "带上我"));
		assertEquals(View.GONE, root.findViewById(R.id.layout_send_comment).getVisibility());
		assertEquals(before + 1, comments(11));
	}

	@Test
	public void aStatusThatIsGoneShowsTheErrorAndStopsTheFooter() throws Exception {
		signInAlice();
		Map<String, Object> copy = statusOf(1, "马上删除");
		MainActivity hub = openHub();
		ListView list = timelineList(hub);
		// The status is deleted from the store after the timeline has shown it, so opening it asks
		// the server for an event that is gone.
		server().store.table("timeline_events").remove(copy);
		tap(list, row(list, "doing", "马上删除"));
		waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		View footer = (View) top(hub).getView().findViewById(R.id.loading_text).getParent();
		// After that error, the thread hides its footer so it stops offering more loads.
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void sharingAStatusOpensTheSharePicker() throws Exception {
		signInAlice();
		MainActivity hub = openHub();
		ReplyDoingFragment thread = openThread(hub, "周末有人一起爬山吗");
		clickIn(thread, R.id.share);
		// Share opens a ListDialogFragment, found by its tag in the hub's fragment manager.
		ListDialogFragment dialog = (ListDialogFragment) hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment");
		assertNotNull(dialog);
		assertNotNull(findText(dialog.getDialog().getWindow().getDecorView(), hub.getString(R.string.share_to_weibo)));
	}

	@Test
	public void tappingACommentOpensTheReplyEditorWhichPostsAndRefreshesTheThread() throws Exception {
		signInAlice();
		final MainActivity hub = openHub();
		int before = comments(11);
		final ReplyDoingFragment thread = openThread(hub, "周末有人一起爬山吗");
		ListView list = (ListView) thread.getView().findViewById(R.id.reply_doing_list);
		// Tapping an entry in the thread's list opens the reply editor instead of the send box.
		tap(list, 1);
		ReplyDoingEditFragment editor = (ReplyDoingEditFragment) top(hub);
		clickIn(editor, R.id.send);
		// The editor checks for empty text before posting.
		assertEquals(hub.getString(R.string.need_msg_content), ShadowToast.getTextOfLatestToast());
		type(editor, R.id.body, "几点出发？");
		clickIn(editor, R.id.send);
		// Passes once the editor has gone back to the same thread fragment and the reloaded list
		// shows the new reply.
		waitFor(() -> top(hub) == thread && hasComment(list, "几点出发？"));
		assertEquals(before + 1, comments(11));
	}

	@Test
	public void aStatusWithTenPhotosShowsNineAndOpensItsThread() throws Exception {
		signInAlice();
		List<Object> ids = new java.util.ArrayList<Object>();
		List<Map<String, Object>> photos = new java.util.ArrayList<Map<String, Object>>();
		// Ten photos are stored and their ids put on the status, one more than a row shows.
		for (int i = 0; i < 10; i++) {
			photos.add(server().store.insert("photos", Store.obj("user_id", 1, "url", "http://img.example/photos/ten" + i + ".jpg")));
			ids.add(photos.get(i).get("id"));
		}
		Map<String, Object> status = statusOf(1, "十张照片");
		status.put("photo_ids", ids);
		try {
			MainActivity hub = openHub();
			ListView list = timelineList(hub);
			View row = bind(list, row(list, "doing", "十张照片"));
			// no9 is the ninth photo view; it is shown both in the timeline row and in the thread
			// header.
			assertEquals(View.VISIBLE, row.findViewById(R.id.no9).getVisibility());
			tap(list, row(list, "doing", "十张照片"));
			ReplyDoingFragment thread = (ReplyDoingFragment) top(hub);
			assertEquals(View.VISIBLE, thread.getView().findViewById(R.id.no9).getVisibility());
		} finally {
			// Removes the status and its photos so later tests see the tables as before.
			server().store.table("timeline_events").remove(status);
			server().store.table("photos").removeAll(photos);
		}
	}
}
