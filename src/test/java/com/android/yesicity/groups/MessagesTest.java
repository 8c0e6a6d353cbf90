/*
 * Tests private messages: the conversation list, starting a conversation from the followed list,
 * reading and replying, composing with photos, a failed load, and the camera's output folder.
 * Messages, users and follows are inserted into the store before the hub opens. Results are
 * checked both on screen and in the store rows the app wrote through the server. Every test signs
 * in a new user, so no test sees another test's messages.
 */
package com.android.yesicity.groups;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.groups.Groups.clickTop;
import static com.android.yesicity.groups.Groups.insert;
import static com.android.yesicity.groups.Groups.newUser;
import static com.android.yesicity.groups.Groups.pickPhoto;
import static com.android.yesicity.groups.Groups.signInNew;
import static com.android.yesicity.groups.Groups.text;
import static com.android.yesicity.groups.Groups.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.AppTestSupport;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.FollowersAndFansFragment;
import com.android.yesicity.fragment.MsgEditFragment;
import com.android.yesicity.fragment.MsgListFragment;
import com.android.yesicity.fragment.MsgViewFragment;
import com.android.yesicity.global.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Every message is stored as unread, with the given creation time.
	 */
	private static long message(int from, int to, String subject, String body, String createdAt) {
		return insert("messages", "sender_id", from, "receiver_id", to, "subject", subject, "body", body,
				"state", "unread", "created_at", createdAt);
	}

	/** Bodies of the messages from one user to another. */
	private static List<Object> bodies(int from, int to) {
		// Values are compared as strings, so a receiver id stored as Integer or as Long still
		// matches.
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : rows("messages", "sender_id", from)) {
			if (String.valueOf(to).equals(String.valueOf(m.get("receiver_id")))) out.add(m.get("body"));
		}
		return out;
	}

	@Test
	public void conversationListShowsReceivedAndSent() throws Exception {
		int me = signInNew("m1");
		int amy = newUser("amy");
		int ben = newUser("ben");
		message(amy, me, "周末爬山", "去四明山吗", "2014-06-01T09:00:00+08:00");
		message(me, ben, "借书", "那本书看完了吗", "2014-06-02T09:00:00+08:00");
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		waitFor(() -> shows(hub, login(amy)) && shows(hub, login(ben)));
		// A received conversation shows its subject with the "回复：" prefix, and a sent one shows
		// the plain subject.
		assertTrue(shows(hub, "回复：周末爬山"));
		assertTrue(shows(hub, "借书"));
		tapRow(hub, R.id.msg_list, login(amy));
		assertTrue(top(hub) instanceof MsgViewFragment);
		assertTrue(shows(hub, "去四明山吗"));
	}

	@Test
	public void startingAConversationWithAFollowedUser() throws Exception {
		int me = signInNew("m2");
		int cat = newUser("cat");
		// A follows row from the signed-in user to the other one puts that user on the list that
		// the post button opens.
		insert("follows", "user_id", me, "following_id", cat);
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		clickTop(hub, R.id.post);
		assertTrue(top(hub) instanceof FollowersAndFansFragment);
		waitFor(() -> shows(hub, login(cat)));
		tapRow(hub, R.id.followers_list, login(cat));
		assertTrue(top(hub) instanceof MsgViewFragment);
		assertEquals(login(cat), text(hub, R.id.title));
		type(hub, R.id.send_edittext, "好久不见");
		clickTop(hub, R.id.send_btn);
		// A successful send returns to the followers screen.
		waitFor(() -> top(hub) instanceof FollowersAndFansFragment);
		// The store must hold exactly one message from this user to the followed one.
		assertEquals("[好久不见]", bodies(me, cat).toString());
		// Going back from the followers screen reaches the conversation list, which now shows the
		// new message.
		hub.onNavBackClick();
		waitFor(() -> top(hub) instanceof MsgListFragment && shows(hub, "好久不见"));
	}

	@Test
	public void openingAConversationMarksItReadAndReplies() throws Exception {
		int me = signInNew("m3");
		int dan = newUser("dan");
		final long id = message(dan, me, "聚餐", "今晚七点", "2014-06-03T09:00:00+08:00");
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		waitFor(() -> shows(hub, "回复：聚餐"));
		tapRow(hub, R.id.msg_list, login(dan));
		// Both must hold: the store row is marked read, and the hub's unread badge has dropped to
		// 0.
		waitFor(() -> "read".equals(rows("messages", "id", id).get(0).get("state"))
				&& "0".equals(((TextView) hub.findViewById(R.id.msg_unread_num)).getText().toString()));
		// Sending an empty reply only shows a toast; nothing is stored.
		clickTop(hub, R.id.send_btn);
		assertEquals("请填写私信内容", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.send_edittext, "好的，准时到");
		clickTop(hub, R.id.send_btn);
		// After the reply, the conversation shows the plain subject without the reply prefix, so
		// the latest message is now the user's own.
		waitFor(() -> top(hub) instanceof MsgListFragment && shows(hub, "聚餐") && !shows(hub, "回复：聚餐"));
		assertEquals("[好的，准时到]", bodies(me, dan).toString());
	}

	@Test
	public void composingAMessageWithPhotos() throws Exception {
		int me = signInNew("m4");
		int eve = newUser("eve");
		message(eve, me, "照片", "发几张照片来", "2014-06-04T09:00:00+08:00");
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		waitFor(() -> shows(hub, login(eve)));
		tapRow(hub, R.id.msg_list, login(eve));
		clickTop(hub, R.id.add_btn);
		assertTrue(top(hub) instanceof MsgEditFragment);
		// Validation order: a missing subject is reported first, and the body is checked only
		// after a subject is filled in.
		clickTop(hub, R.id.send);
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.subject, "湖边");
		clickTop(hub, R.id.send);
		assertEquals("请填写私信内容", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.body, "两张照片");
		for (int i = 0; i < 2; i++) {
			clickTop(hub, R.id.picker);
			pickPhoto(hub);
			// Each photo upload shows a loading dialog, and the next pick waits until that dialog
			// is gone.
			waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(Constant.LOADING_DIALOG_FRAGMENT) == null);
		}
		clickTop(hub, R.id.send);
		// Three messages result: the typed body plus one message per photo.
		waitFor(() -> top(hub) instanceof MsgViewFragment && bodies(me, eve).size() == 3);
		List<Object> bodies = bodies(me, eve);
		// Removing the text body leaves the two photo messages, each stored as an img tag with an
		// http source.
		assertTrue(bodies.remove("两张照片"));
		assertTrue(String.valueOf(bodies.get(0)).startsWith("<img src=\"http"));
		assertTrue(String.valueOf(bodies.get(1)).startsWith("<img src=\"http"));
		hub.onNavBackClick();
		waitFor(() -> top(hub) instanceof MsgListFragment && shows(hub, "湖边"));
	}

	@Test
	public void aFailedLoadStopsTheLoadingFooter() throws Exception {
		// Signs in as a user id with no store row and a token no account has, so the list request
		// fails.
		AppTestSupport.signIn(99999, "token-expired", "ghost");
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		final ListView list = (ListView) top(hub).getView().findViewById(R.id.msg_list);
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The failure must hide the footer instead of leaving it in the loading state.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCameraGetsAFolderForItsPhoto() throws Exception {
		int me = signInNew("m5");
		int fay = newUser("fay");
		message(fay, me, "拍照", "拍一张", "2014-06-05T09:00:00+08:00");
		final MainActivity hub = openHub();
		click(hub, R.id.msg_relativelayout);
		waitFor(() -> shows(hub, login(fay)));
		tapRow(hub, R.id.msg_list, login(fay));
		clickTop(hub, R.id.add_btn);
		// Marks external storage as mounted before the camera is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickTop(hub, R.id.picker);
		// Item 0 of the picker dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent capture = shadowOf(hub).getNextStartedActivityForResult().intent;
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo's target file need not exist yet, but its folder must already exist.
		assertTrue(new File(out.getPath()).getParentFile().isDirectory());
	}
}
