/*
 * Checks back-press handling on the event detail screen. Opening the comment box and pressing back
 * must first hide the box while the detail screen stays visible. Only a second back press returns
 * to the timeline in main_parents.
 */
package com.android.yesicity.hub;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.model.SearchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

	@Test
	public void backClosesTheCommentBoxBeforeLeavingTheScreen() {
		signInAlice();
		MainActivity hub = openHub();
		// The current top fragment is the origin that directToFragment pushes the detail screen
		// over.
		Fragment timeline = hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
		SearchEvent event = new SearchEvent();
		event.setId(2);
		Bundle args = new Bundle();
		// The detail screen takes its event from the serializable "event" argument.
		args.putSerializable("event", event);
		EventDetailFragment detail = new EventDetailFragment();
		detail.setArguments(args);
		hub.directToFragment(timeline, detail);
		idle();
		View box = detail.getView().findViewById(R.id.layout_send_comment);
		detail.getView().findViewById(R.id.comment_textview).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		// The first back press is consumed by the open comment box rather than by the fragment
		// stack.
		hub.onBackPressed();
		idle();
		assertEquals(View.GONE, box.getVisibility());
		assertTrue(detail.isVisible());
		hub.onBackPressed();
		idle();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.main_parents) instanceof TimelineFragment);
	}
}
