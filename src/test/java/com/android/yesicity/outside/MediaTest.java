/*
 * Robolectric tests that start from the signed-in hub and check that tapping media opens the right
 * viewer. One test checks that a timeline status's second photo opens the image gallery at that
 * photo. The other checks that a video picked from a category list opens the player on its
 * address. Each test finds rows by their shown text through the Outside helpers and waits for
 * lists that fill in the background. It then takes the activity the hub started through next() and
 * checks it.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.outside.Outside.clickRow;
import static com.android.yesicity.outside.Outside.next;
import static com.android.yesicity.outside.Outside.row;
import static com.android.yesicity.outside.Outside.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VideoPalyerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	@Test
	public void timelinePhotoOpensTheGalleryAtThatPhoto() throws Exception {
		final ListView list = (ListView) top(hub).getView().findViewById(R.id.timeline_list);
		// The timeline fills in the background, so the test waits until some row's flattened text
		// contains the status before it builds that row.
		waitFor(() -> row(list, "今天天气真好") >= 0);
		// Builds a new row view from the adapter rather than an on-screen child, so the row can be
		// clicked even if it is scrolled away.
		View status = list.getAdapter().getView(row(list, "今天天气真好"), null, list);
		// Clicking the no2 image should open the gallery on the status's second photo, not its
		// first.
		status.findViewById(R.id.no2).performClick();

		ImageGallery gallery = next(hub, ImageGallery.class);
		Gallery photos = (Gallery) gallery.findViewById(R.id.item_detail_gallery);
		// Two photos with the second one selected make the progress text "position/count", here
		// 2/2.
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("http://img.example/photos/2.jpg", photos.getSelectedItem());
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.item_detail_tvprogress)).getText().toString());
	}

	@Test
	public void videoFromTheListPlaysItsUrl() throws Exception {
		click(hub, R.id.video_layout);
		// The video screen first lists categories in trade_list; the chosen category's videos then
		// appear in a trade_list of the new top fragment.
		final ListView categories = (ListView) top(hub).getView().findViewById(R.id.trade_list);
		waitFor(() -> row(categories, "城市风光") >= 0);
		clickRow(categories, "城市风光");
		// The list is looked up again because the click replaced the top fragment, so the old
		// reference would point at the category list.
		final ListView videos = (ListView) top(hub).getView().findViewById(R.id.trade_list);
		waitFor(() -> row(videos, "三江口的夜晚") >= 0);
		clickRow(videos, "三江口的夜晚");

		VideoPalyerActivity player = next(hub, VideoPalyerActivity.class);
		final ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.surface));
		// The player sets its path only after it loads, so the test waits for the path before it
		// checks that playback started and the thumbnail is hidden.
		waitFor(() -> "http://video.example/1.mp4".equals(video.getVideoPath()));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.thumb).getVisibility());
	}
}
