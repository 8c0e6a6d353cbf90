/*
 * Opens an item detail through ItemDetailTest.openItem, taps its comment entry, and checks that
 * the review list shows reviewer names and review texts for that item.
 */
package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.tap;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemCommentListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemReviewsTest {

	@Test
	public void reviewsOfTheItemAreListed() throws Exception {
		MainActivity hub = ItemDetailTest.openItem("宁波年糕礼盒");
		// The comment view on the detail screen leads to ItemCommentListFragment, whose rows load
		// afterwards, so the test waits for a known review.
		tap(hub, R.id.comment);
		assertTrue(top(hub) instanceof ItemCommentListFragment);
		ListView lv = (ListView) view(hub, R.id.comment_list);
		waitForRow(lv, "年糕很糯，家人都爱吃。");
		assertTrue(rows(lv).contains("carol|"));
		assertTrue(rows(lv).contains("包装不错，物流稍慢。"));
	}
}
