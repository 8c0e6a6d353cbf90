/*
 * Drives the group screens of the hub activity from start to finish under Robolectric. Each test
 * seeds users, groups, topics or replies into the backing store, signs in a fresh account and
 * moves through the screens by tapping views in the fragment on top. It uses waitFor whenever a
 * screen loads in the background. Assertions check both which fragment ends up on top and which
 * rows the store holds afterwards. Each test uses a different sign-in suffix and appends the
 * signed-in user's id to its group names, so searches and list lookups match only that test's own
 * group.
 */
package com.android.yesicity.groups;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.login;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.rows;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.type;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.groups.Groups.clickTop;
import static com.android.yesicity.groups.Groups.insert;
import static com.android.yesicity.groups.Groups.loadMore;
import static com.android.yesicity.groups.Groups.newGroup;
import static com.android.yesicity.groups.Groups.newUser;
import static com.android.yesicity.groups.Groups.pickPhoto;
import static com.android.yesicity.groups.Groups.signInNew;
import static com.android.yesicity.groups.Groups.text;
import static com.android.yesicity.groups.Groups.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.GroupMemberFragment;
import com.android.yesicity.fragment.GroupTopicDetailFragment;
import com.android.yesicity.fragment.GroupTopicEditFragment;
import com.android.yesicity.fragment.GroupTopicReplyFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.UserInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	/**
	 * Inserts one topic and returns the id that insert hands back, which the reply tests use as
	 * topic_id. The body is the title plus a fixed suffix, so the detail test can wait for that
	 * exact body text to appear.
	 */
	private static long topic(long group, int user, String title) {
		return insert("topics", "group_id", group, "user_id", user, "title", title, "body", title + "的正文",
				"created_at", "2014-06-02T09:00:00+08:00");
	}

	/** Opens the hub's my groups and the named group's topics. */
	private static MainActivity openGroup(final String name) throws Exception {
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		// The group list loads in the background, so the row is only tapped once the name is on
		// screen; tapping earlier would find no matching row.
		waitFor(() -> shows(hub, name));
		tapRow(hub, R.id.group_list, name);
		return hub;
	}

	@Test
	public void searchedGroupShowsTopicsAndCanBeJoined() throws Exception {
		int me = signInNew("g4");
		int bob = newUser("bob");
		// Only bob is passed as a member, so the signed-in user opens this group as an outsider:
		// the join label shows and the post button is hidden until joining.
		long g = newGroup("划船俱乐部" + me, 3, bob);
		topic(g, bob, "周日划船集合");
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		clickTop(hub, R.id.search_group);
		type(hub, R.id.search_edit, "划船俱乐部" + me);
		clickTop(hub, R.id.search_btn);
		// The lookup is limited to the search fragment's result list, and tapRow runs only after
		// the name has arrived there.
		waitFor(() -> findText(top(hub).getView().findViewById(R.id.shops_listview), "划船俱乐部" + me) != null);
		tapRow(hub, R.id.shops_listview, "划船俱乐部" + me);
		waitFor(() -> shows(hub, "周日划船集合"));
		assertEquals("加入小组", text(hub, R.id.quit_textview));
		assertEquals(View.GONE, top(hub).getView().findViewById(R.id.post).getVisibility());
		clickTop(hub, R.id.quit_layout);
		waitFor(() -> "退出小组".equals(text(hub, R.id.quit_textview)));
		// Two membership rows after joining: bob's original one plus the signed-in user's.
		assertEquals(2, rows("group_users", "group_id", g).size());
		assertEquals(View.VISIBLE, top(hub).getView().findViewById(R.id.post).getVisibility());
		assertEquals(View.VISIBLE, top(hub).getView().findViewById(R.id.member_textview).getVisibility());
	}

	@Test
	public void leavingAGroupAsksFirst() throws Exception {
		int me = signInNew("g5");
		// The signed-in user is the sole member, so the quit control starts in its leave state.
		long g = newGroup("要退出的组" + me, 1, me);
		final MainActivity hub = openGroup("要退出的组" + me);
		clickTop(hub, R.id.quit_layout);
		// Leaving does not happen on the first tap; a confirmation dialog appears, and the
		// membership row is removed only after its positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出小组吗", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "加入小组".equals(text(hub, R.id.quit_textview)));
		assertTrue(rows("group_users", "group_id", g).isEmpty());
	}

	@Test
	public void membersListOpensAProfile() throws Exception {
		int me = signInNew("g6");
		int zoe = newUser("zoe");
		newGroup("成员组" + me, 1, me, zoe);
		final MainActivity hub = openGroup("成员组" + me);
		clickTop(hub, R.id.member_textview);
		assertTrue(top(hub) instanceof GroupMemberFragment);
		// The member list includes the signed-in user as well as the other member, so the test
		// waits for both logins.
		waitFor(() -> shows(hub, login(zoe)) && shows(hub, login(me)));
		tapRow(hub, R.id.user_list, login(zoe));
		assertTrue(top(hub) instanceof UserInfoFragment);
		// The profile screen receives the tapped member's id through its "user_id" argument.
		assertEquals(zoe, top(hub).getArguments().getInt("user_id"));
	}

	@Test
	public void postingATopicWithAPhoto() throws Exception {
		int me = signInNew("g7");
		long g = newGroup("发帖组" + me, 1, me);
		final MainActivity hub = openGroup("发帖组" + me);
		clickTop(hub, R.id.post);
		assertTrue(top(hub) instanceof GroupTopicEditFragment);
		// Sending with both fields empty reports the missing title first; the body is checked only
		// once a title is present, and each failed send leaves the edit screen on top.
		clickTop(hub, R.id.send);
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.title, "湖边晨拍");
		clickTop(hub, R.id.send);
		assertEquals("请填写正文", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.content, "六点集合");
		clickTop(hub, R.id.picker);
		pickPhoto(hub);
		clickTop(hub, R.id.send);
		waitFor(() -> top(hub) instanceof GroupTopicsFragment && shows(hub, "湖边晨拍"));
		List<Map<String, Object>> topics = rows("topics", "group_id", g);
		assertEquals(1, topics.size());
		assertEquals("六点集合", topics.get(0).get("body"));
		// The posted topic stores one photo id for the one photo picked.
		assertEquals(1, ((List<?>) topics.get(0).get("photo_ids")).size());
	}

	@Test
	public void aChosenPhotoCanBeRemovedBeforePosting() throws Exception {
		int me = signInNew("g7b");
		long g = newGroup("删图组" + me, 1, me);
		final MainActivity hub = openGroup("删图组" + me);
		clickTop(hub, R.id.post);
		clickTop(hub, R.id.picker);
		pickPhoto(hub);
		// Tapping the picker again while a photo is chosen opens a choice dialog; item 2 is the
		// choice that drops the photo, as the empty photo_ids at the end shows.
		clickTop(hub, R.id.picker);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Runs the dialog's click handler on the main looper before the title and body are typed.
		idle();
		type(hub, R.id.title, "无图帖");
		type(hub, R.id.content, "正文");
		clickTop(hub, R.id.send);
		waitFor(() -> top(hub) instanceof GroupTopicsFragment && shows(hub, "无图帖"));
		assertTrue(((List<?>) rows("topics", "group_id", g).get(0).get("photo_ids")).isEmpty());
	}

	@Test
	public void topicDetailPagesRepliesAndShares() throws Exception {
		int me = signInNew("g8");
		long g = newGroup("详情组" + me, 1, me);
		long t = topic(g, me, "长帖");
		// Twenty-five replies are more than the first page of comments holds, so paging can be
		// checked.
		for (int i = 1; i <= 25; i++) {
			insert("topic_replies", "topic_id", t, "user_id", me, "body", "回复" + i, "created_at", "2014-06-03T09:00:00+08:00");
		}
		final MainActivity hub = openGroup("详情组" + me);
		waitFor(() -> shows(hub, "长帖"));
		tapRow(hub, R.id.topic_list, "长帖");
		assertTrue(top(hub) instanceof GroupTopicDetailFragment);
		waitFor(() -> shows(hub, "25条评论") && shows(hub, "长帖的正文") && shows(hub, "回复1"));
		final ListView list = (ListView) top(hub).getView().findViewById(R.id.comment_list);
		// The adapter holds two rows besides the replies, hence the minus 2; the first page shows
		// 20 of the 25, and after loadMore the remaining 5 bring it to 25.
		assertEquals(20, list.getAdapter().getCount() - 2);
		loadMore(hub, R.id.comment_list);
		waitFor(() -> list.getAdapter().getCount() - 2 == 25);
		clickTop(hub, R.id.share_textview);
		// Sharing opens a dialog fragment that is found through its tag on the hub's fragment
		// manager.
		assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment"));
	}

	@Test
	public void replyingToATopic() throws Exception {
		int me = signInNew("g9");
		long g = newGroup("回帖组" + me, 1, me);
		long t = topic(g, me, "求推荐");
		final MainActivity hub = openGroup("回帖组" + me);
		waitFor(() -> shows(hub, "求推荐"));
		tapRow(hub, R.id.topic_list, "求推荐");
		clickTop(hub, R.id.reply_textview);
		assertTrue(top(hub) instanceof GroupTopicReplyFragment);
		clickTop(hub, R.id.send);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		type(hub, R.id.body, "试试月湖边那家");
		clickTop(hub, R.id.send);
		waitFor(() -> top(hub) instanceof GroupTopicDetailFragment && shows(hub, "试试月湖边那家"));
		// The topic started with no replies, so the first reply row is the one just sent.
		assertEquals("试试月湖边那家", rows("topic_replies", "topic_id", t).get(0).get("body"));
	}

	@Test
	public void theCameraGetsAFolderForItsPhoto() throws Exception {
		int me = signInNew("g7c");
		newGroup("拍照组" + me, 1, me);
		final MainActivity hub = openGroup("拍照组" + me);
		clickTop(hub, R.id.post);
		// External storage is marked as mounted before the picker opens; item 0 of the picker
		// dialog starts a capture activity for a result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickTop(hub, R.id.picker);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent capture = shadowOf(hub).getNextStartedActivityForResult().intent;
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent's EXTRA_OUTPUT file must already have an existing parent directory at
		// the moment the intent is sent.
		assertTrue(new File(out.getPath()).getParentFile().isDirectory());
	}

	@Test
	public void leavingATopicBeforeItLoadsKeepsTheAppRunning() throws Exception {
		int me = signInNew("g8b");
		long g = newGroup("速离组" + me, 1, me);
		topic(g, me, "看一眼就走");
		final MainActivity hub = openGroup("速离组" + me);
		waitFor(() -> shows(hub, "看一眼就走"));
		ListView list = (ListView) top(hub).getView().findViewById(R.id.topic_list);
		int p = row(list, "看一眼就走");
		// Taps the row directly, without idling, so the detail screen starts loading and is popped
		// again before its load can finish.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
		hub.popStackWithoutAnimation();
		// The sleep gives the background load time to complete after its fragment is gone, and
		// idle then runs its main-thread callback; the test passes if that callback does not crash
		// and the topics list is back on top.
		Thread.sleep(500);
		idle();
		assertTrue(top(hub) instanceof GroupTopicsFragment);
	}
}
