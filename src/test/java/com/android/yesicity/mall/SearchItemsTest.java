/*
 * Opens the mall's search screen and searches for 宁波. It checks that items whose names contain it
 * are listed and that 奉化水蜜桃, which lacks it, is not.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.SearchYCItemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchItemsTest {

	@Test
	public void searchListsItemsWhoseNameMatches() throws Exception {
		MainActivity hub = hubAt(R.id.product_layout);
		tap(hub, R.id.search_item);
		assertTrue(top(hub) instanceof SearchYCItemFragment);
		((EditText) view(hub, R.id.search_edit)).setText("宁波");
		// Results load only after the search button is tapped. waitForRow polls until the first
		// expected item appears, and the other checks read the list after that.
		tap(hub, R.id.search_btn);
		ListView lv = (ListView) view(hub, R.id.items_listview);
		waitForRow(lv, "宁波年糕礼盒");
		assertTrue(rows(lv).contains("宁波汤圆|"));
		assertFalse(rows(lv).contains("奉化水蜜桃"));
	}
}
