/*
 * Checks the mall's category tree. Picking a top-level category replaces the list with its
 * children. Picking a leaf returns to the mall item list, now showing only that category's items.
 * Opening the tree again starts from the top level. Rows are compared as text, with each row's
 * texts joined by bars and each row ending in a newline.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.row;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.TreeCategoryFragment;
import com.android.yesicity.fragment.YCItemsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTreeTest {

	@Test
	public void leafCategoryGoesBackToTheMallShowingItsItems() throws Exception {
		MainActivity hub = hubAt(R.id.product_layout);
		final ListView grid = (ListView) view(hub, R.id.item_sort_list);
		waitForRow(grid, "宁波汤圆");

		tap(hub, R.id.category_textview);
		assertTrue(top(hub) instanceof TreeCategoryFragment);
		ListView tree = (ListView) view(hub, R.id.trade_list);
		waitForRow(tree, "宁波特产");
		// The tree starts with two top-level categories, one per row.
		assertEquals("宁波特产|\n海鲜水产|\n", rows(tree));

		// A category that has children stays on the tree screen and lists those children instead.
		clickRow(tree, "宁波特产");
		assertEquals("糕点|\n水果|\n", rows(tree));
		// A leaf closes the tree and returns to the item list.
		clickRow(tree, "糕点");

		assertTrue(top(hub) instanceof YCItemsListFragment);
		// Waits until the filtered load has replaced the unfiltered one: an item of another
		// category is gone and one of this category is present.
		waitFor(() -> row(grid, "奉化水蜜桃") < 0 && row(grid, "宁波年糕礼盒") >= 0);
		// Both items share one row because the list lays out two items per row.
		assertEquals("宁波汤圆|￥25.00|宁波年糕礼盒|￥38.00|\n", rows(grid));

		tap(hub, R.id.category_textview);
		// The tree screen is opened anew, so its list view has to be looked up again.
		tree = (ListView) view(hub, R.id.trade_list);
		waitForRow(tree, "宁波特产");
		clickRow(tree, "宁波特产");
		clickRow(tree, "水果");
		waitFor(() -> row(grid, "奉化水蜜桃") >= 0 && row(grid, "宁波年糕礼盒") < 0);
	}
}
