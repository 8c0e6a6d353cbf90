/*
 * Shared helpers for the outside-service tests. They find the hub's top fragment, locate and click
 * adapter rows by the text they show, and bring up the activity another one started. row() renders
 * each adapter position afresh and searches its flattened text, and clickRow() clicks the position
 * row() found and then idles. next() rebuilds the started activity from its intent.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;

import org.robolectric.Robolectric;

/** Small steps the outside-service tests share. */
final class Outside {
	private Outside() {
	}

	static Fragment top(MainActivity hub) {
		// The fragment in the main_parents container, that is, the screen on top of the hub.
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	/**
	 * Flattens a view tree, depth first, into the text of every TextView, each followed by "|".
	 * For example, a row holding TextViews "A" and "B" gives "A|B|", and a view with no text gives
	 * "".
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The position whose row shows the text, or -1. */
	static int row(AdapterView<?> lv, String text) {
		// Gives -1 when there is no adapter or no match. Each position is rendered with no
		// convertView, so rows off screen are searched too.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void clickRow(AdapterView<?> lv, String text) {
		// If the text is absent, i is -1 and getView is asked for position -1, so callers wait for
		// row() >= 0 first; the id passed is the position.
		int i = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Lets the work the click posted run before the caller goes on.
		idle();
	}

	/** Opens the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started or another activity was. getNextStartedActivity removes
		// the intent it returns, so a later call sees the next one.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// Builds the activity with the same intent and takes it through setup, so it is created
		// and resumed as the platform would do it.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}
}
