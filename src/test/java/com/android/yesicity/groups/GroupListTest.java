/*
 * Tests the group screens reached from the hub: groups the user joined, groups by section, and
 * group search by name. Each test signs in a new user whose login is a prefix plus its id, and
 * puts that id into every group name it creates. Because of that suffix, rows from other tests or
 * earlier runs cannot satisfy the checks. Groups are rows inserted directly into the store;
 * membership is a separate group_users row per member.
 */
package com.android.yesicity.groups;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.findText;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.shows;
import static com.android.yesicity.AppTestSupport.tapRow;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.groups.Groups.clickTop;
import static com.android.yesicity.groups.Groups.insert;
import static com.android.yesicity.groups.Groups.newGroup;
import static com.android.yesicity.groups.Groups.signInNew;
import static com.android.yesicity.groups.Groups.text;
import static com.android.yesicity.groups.Groups.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.GroupCategoriesFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.MyGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

	@Test
	public void myGroupsListsJoinedGroupsAndOpensOne() throws Exception {
		// The returned user id is appended to every name below, so each checked name belongs only
		// to this test.
		int me = signInNew("g1");
		newGroup("我加入的摄影组" + me, 1, me);
		newGroup("我加入的书友会" + me, 1, me);
		newGroup("别人的小组" + me, 1);
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		waitFor(() -> shows(hub, "我加入的摄影组" + me) && shows(hub, "我加入的书友会" + me));
		assertFalse(shows(hub, "别人的小组" + me));
		// Tapping a joined group opens its topics screen, titled with the group's name.
		tapRow(hub, R.id.group_list, "我加入的书友会" + me);
		assertTrue(top(hub) instanceof GroupTopicsFragment);
		assertEquals("我加入的书友会" + me, text(hub, R.id.title));
	}

	@Test
	public void groupsBySectionFromFindGroup() throws Exception {
		int me = signInNew("g2");
		newGroup("东钱湖骑行" + me, 3);
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		// Switches from the user's groups to the section list.
		clickTop(hub, R.id.find_group);
		assertTrue(top(hub) instanceof GroupCategoriesFragment);
		waitFor(() -> shows(hub, "运动户外"));
		// The section list includes an "all groups" entry besides the named sections.
		assertTrue(shows(hub, "全部小组"));
		tapRow(hub, R.id.trade_list, "运动户外");
		assertTrue(top(hub) instanceof MyGroupFragment);
		assertEquals("运动户外", text(hub, R.id.title));
		// The new section-3 group appears in the "运动户外" section, next to a group that already
		// existed there.
		waitFor(() -> shows(hub, "东钱湖骑行" + me));
		assertTrue(shows(hub, "甬城跑步团"));
		// A group outside that section must not appear.
		assertFalse(shows(hub, "宁波摄影圈"));
		// Within a section, the same button reads "我的小组" and leads back to the user's own groups.
		assertEquals("我的小组", text(hub, R.id.find_group));
	}

	@Test
	public void searchGroupsByName() throws Exception {
		int me = signInNew("g3");
		newGroup("风筝爱好者" + me, 1);
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		clickTop(hub, R.id.search_group);
		ListView list = (ListView) top(hub).getView().findViewById(R.id.shops_listview);
		// Searching with an empty box must list no groups.
		clickTop(hub, R.id.search_btn);
		// Footer views are subtracted so that only group rows are counted.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		((EditText) top(hub).getView().findViewById(R.id.search_edit)).setText("风筝爱好者" + me);
		clickTop(hub, R.id.search_btn);
		// Exactly one row matches, because the name ends with this user's id.
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
		assertTrue(findText(list, "风筝爱好者" + me) != null);
	}

	@Test
	public void aGroupWhoseCoverHasNoUrlIsListed() throws Exception {
		int me = signInNew("g3b");
		// The cover is an object that holds only an empty nested object, with no url, and such a
		// group must still be listed.
		insert("groups", "section_id", 1L, "name", "无封面小组" + me, "summary", "", "cover", Store.obj("cover", Store.obj()),
				"created_at", "2014-06-01T09:00:00+08:00");
		final MainActivity hub = openHub();
		click(hub, R.id.group_layout);
		clickTop(hub, R.id.search_group);
		((EditText) top(hub).getView().findViewById(R.id.search_edit)).setText("无封面小组" + me);
		clickTop(hub, R.id.search_btn);
		waitFor(() -> shows(hub, "无封面小组" + me));
	}
}
