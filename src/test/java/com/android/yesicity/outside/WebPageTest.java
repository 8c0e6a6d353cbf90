/*
 * Tests the in-app web viewer. The sign-up screen's terms link must open WebPageActivity on the
 * terms page with JavaScript turned on, and the viewer must close itself when it is started with
 * no address.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.server;
import static com.android.yesicity.outside.Outside.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.yesicity.R;
import com.android.yesicity.SignUpActivity;
import com.android.yesicity.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Test
	public void termsLinkOpensThePageInTheViewer() {
		// Called only for its side effect before the sign-up screen is built; the value it returns
		// is not used.
		server();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.link_protocol).performClick();
		WebPageActivity page = next(signUp, WebPageActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview_page);
		// The exact url string the viewer loaded is pinned, double slash included.
		assertEquals("http://www.app.example//pages/pact", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void withoutAnAddressTheViewerCloses() {
		// Built with no intent extras, so no address reaches the viewer.
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		// isFinishing is already true once setup has returned, because the activity called finish
		// while it was being created.
		assertTrue(page.isFinishing());
	}
}
