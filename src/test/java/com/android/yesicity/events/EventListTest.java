/*
 * Drives the events screen under Robolectric: each test signs in, opens the hub, opens the events
 * gallery, then checks what the gallery, the search list, the "my events" dialog and the shortcut
 * buttons show and which detail screen a tap opens. Lists are read through their adapters. The
 * last adapter row is a load-more footer whose tag holds its state, so each count subtracts one.
 * The paging tests add their own rows to the store behind the server and remove them in finally,
 * so they never change the counts the other tests expect.
 */
package com.android.yesicity.events;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.clickRow;
import static com.android.yesicity.AppTestSupport.context;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.insert;
import static com.android.yesicity.AppTestSupport.store;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.texts;
import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.events.Events.openGallery;
import static com.android.yesicity.events.Events.text;
import static com.android.yesicity.events.Events.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.global.Constant;
import com.android.yesicity.widget.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yesicity.server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {
	/**
	 * Assigned fresh in setUp before every test, so no test sees another test's screen stack.
	 */
	private MainActivity hub;

	@Before
	public void setUp() {
		// Signing in must come before opening the hub, so the screens load with that user's
		// session.
		signInAlice();
		hub = openHub();
	}

	@Test
	public void galleryShowsLocalEventsAndOpensOne() throws Exception {
		MyGallery gallery = openGallery(hub);
		// Builds a gallery card directly from the adapter, so its texts can be read without
		// scrolling the gallery to it.
		View card = gallery.getAdapter().getView(row(gallery, "宁波当代艺术展"), null, gallery);
		assertTrue(texts(card).contains("2014-05-01至2030-12-31 每天10:00~18:00|宁波美术馆|"));
		assertEquals("展览", ((TextView) card.findViewById(R.id.event_category)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.opening).getVisibility());
		View past = gallery.getAdapter().getView(row(gallery, "周末音乐会"), null, gallery);
		assertEquals(View.GONE, past.findViewById(R.id.opening).getVisibility());
		TextView local = view(top(hub), R.id.selected_title);
		// The local tab's title colour is compared with the colour resource, so it must match
		// exactly.
		assertEquals(context().getResources().getColor(R.color.event_title_bg), local.getCurrentTextColor());

		clickRow(gallery, "宁波当代艺术展");
		final Fragment detail = top(hub);
		assertTrue(detail instanceof EventDetailFragment);
		assertEquals("宁波当代艺术展", text(detail, R.id.name_text));
	}

	@Test
	public void searchFindsEventsByTextAndOpensOne() throws Exception {
		openGallery(hub);
		Fragment list = top(hub);
		click(hub, R.id.search_title);
		final ListView lv = view(list, R.id.search_event_list);
		// The search list loads asynchronously; the walk appearing shows that the unfiltered list
		// has arrived before anything is asserted.
		waitFor(() -> row(lv, "东钱湖徒步") >= 0);
		// Expected countdown: whole days from today to the exhibition's end date, so if that were
		// 30 days away the row must contain "|30天后结束|"; recomputed each run because it depends on
		// the current date.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 12, 31));
		assertTrue(texts(lv.getAdapter().getView(row(lv, "宁波当代艺术展"), null, lv)).contains("|" + days + "天后结束|"));
		((EditText) view(list, R.id.search_edit)).setText(" 音乐 ");
		click(hub, R.id.search_btn);
		// Waiting for the walk to vanish shows that the filtered result has replaced the earlier
		// list.
		waitFor(() -> row(lv, "东钱湖徒步") < 0);
		// One event row plus the footer.
		assertEquals(1, lv.getAdapter().getCount() - 1);
		// The concert has already ended, and its row must show 0 days rather than a negative
		// count.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("周末音乐会|2014-06-01至2014-06-02|宁波大剧院|演出|0天后结束|"));
		// Index 1 is the footer, hidden because the single result leaves no further page.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).getVisibility());

		clickRow(lv, "周末音乐会");
		final Fragment detail = top(hub);
		assertTrue(detail instanceof EventDetailFragment);
		waitFor(() -> text(detail, R.id.name_text).equals("周末音乐会"));
	}

	@Test
	public void myEventsComeFromTheDialogAndTheShortcuts() throws Exception {
		openGallery(hub);
		final ListView lv = view(top(hub), R.id.search_event_list);
		click(hub, R.id.my_title);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(context().getString(R.string.my_created_event), items.getAdapter().getItem(1));
		// Item clicks go through performItemClick with the row's own view, position 1 and id 1, as
		// a real tap would.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		waitFor(() -> row(lv, "周末音乐会") >= 0);
		// The signed-in user has created exactly one event, the concert.
		assertEquals(1, lv.getAdapter().getCount() - 1);

		click(hub, R.id.i_attend);
		waitFor(() -> row(lv, "东钱湖徒步") >= 0);
		assertTrue(row(lv, "周末音乐会") < 0);
		click(hub, R.id.i_watched);
		waitFor(() -> row(lv, "宁波当代艺术展") >= 0);
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	/** Adds n events by the user whose titles contain the word; the caller removes them. */
	private static List<Map<String, Object>> addEvents(int n, String word, int userId) {
		// Each map is the row the store returned from insert, so removeEvents can later take
		// exactly these rows back out.
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < n; i++) {
			// Titles are the word plus the loop index, 0 to n-1, so a test can look up the first
			// and last added row by name.
			added.add(insert("events", "title", word + i, "address", "宁波", "desc", word,
					"cover", Store.obj("url", "http://img.example/events/x.png"), "start_date", "2014-06-01",
					"end_date", "2014-06-02", "start_time", "10:00", "end_time", "11:00",
					"event_category_id", 2, "user_id", userId));
		}
		return added;
	}

	/**
	 * Holds the store's lock, as the other store helpers do, so the removal does not interleave
	 * with other access under that lock.
	 */
	private static void removeEvents(List<Map<String, Object>> added) {
		synchronized (store()) {
			store().table("events").removeAll(added);
		}
	}

	/** Taps the list's load-more footer and waits until it leaves the loading state. */
	private static void loadMore(ListView lv) throws Exception {
		// The footer is the adapter's last row.
		final View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// Fails fast if the footer does not offer another page, because tapping it would then not
		// start a load.
		assertEquals(Constant.STATE_CANLOADMORE, footer.getTag());
		footer.performClick();
		idle();
		// getTag returns an Object, so the constant is boxed before the comparison; the wait ends
		// once the footer has left the loading state.
		waitFor(() -> !Integer.valueOf(Constant.STATE_LOADING).equals(footer.getTag()));
	}

	@Test
	public void searchFooterAppendsTheNextPage() throws Exception {
		List<Map<String, Object>> added = addEvents(105, "翻页活动", 2);
		try {
			openGallery(hub);
			Fragment list = top(hub);
			click(hub, R.id.search_title);
			final ListView lv = view(list, R.id.search_event_list);
			waitFor(() -> row(lv, "东钱湖徒步") >= 0);
			((EditText) view(list, R.id.search_edit)).setText("翻页活动");
			click(hub, R.id.search_btn);
			// Both conditions are needed: 100 rows alone could still be the unfiltered list, so
			// the walk must also be gone.
			waitFor(() -> lv.getAdapter().getCount() - 1 == 100 && row(lv, "东钱湖徒步") < 0);
			loadMore(lv);
			// The second page appends the remaining 5 rows: 100 + 5 = 105.
			assertEquals(105, lv.getAdapter().getCount() - 1);
			assertTrue(row(lv, "翻页活动0") >= 0 && row(lv, "翻页活动104") >= 0);
			// Index 105 is the footer after 105 event rows; it is hidden once nothing more can
			// load.
			assertEquals(View.GONE, lv.getAdapter().getView(105, null, lv).getVisibility());
		} finally {
			removeEvents(added);
		}
	}

	@Test
	public void myEventsHeaderTitleLoadsTheCreatedListPageByPage() throws Exception {
		// The 20 rows belong to user 1, the account that the created list shows in this test.
		List<Map<String, Object>> added = addEvents(20, "我办的活动", 1);
		try {
			openGallery(hub);
			final ListView lv = view(top(hub), R.id.search_event_list);
			click(hub, R.id.my_create_title);
			waitFor(() -> row(lv, "周末音乐会") >= 0);
			// The first page holds 20 rows, although 21 events qualify: the 20 added ones and the
			// concert.
			assertEquals(20, lv.getAdapter().getCount() - 1);
			assertTrue(row(lv, "东钱湖徒步") < 0);
			loadMore(lv);
			// The second page adds the last row: 20 + 1 = 21.
			assertEquals(21, lv.getAdapter().getCount() - 1);
			assertTrue(row(lv, "我办的活动19") >= 0);
		} finally {
			removeEvents(added);
		}
	}
}
