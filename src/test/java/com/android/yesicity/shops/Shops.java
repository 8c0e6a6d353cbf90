package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;

/** Small helpers for the shop tests: the screen on top, list rows by their text, waiting for a row. */
final class Shops {
	private Shops() {
	}

	static Fragment top(MainActivity hub) {
		idle();
		return hub.getSupportFragmentManager().findFragmentById(R.id.main_parents);
	}

	static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	/** All texts of a view tree, joined. */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The list position (headers counted) of the first row, header and footer left out, whose texts contain text; -1 if none. */
	static int row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			if (texts(a.getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Number of rows, header and footer left out. */
	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitForRow(final ListView lv, final String text) throws Exception {
		waitFor(() -> row(lv, text) >= 0);
	}

	static void clickRow(ListView lv, String text) {
		int p = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		idle();
	}
}
