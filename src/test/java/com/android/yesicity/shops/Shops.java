package com.android.yesicity.shops;

import static com.android.yesicity.AppTestSupport.row;
import static com.android.yesicity.AppTestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Small helpers for the shop tests: a screen's list, its rows, waiting for a row. */
final class Shops {
	private Shops() {
	}

	static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	/** Number of rows, header and footer left out. */
	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitForRow(final ListView lv, final String text) throws Exception {
		waitFor(() -> row(lv, text) >= 0);
	}
}
