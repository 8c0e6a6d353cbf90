package com.android.yesicity.mall;

import static com.android.yesicity.AppTestSupport.top;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.mall.Mall.clickRow;
import static com.android.yesicity.mall.Mall.hubAt;
import static com.android.yesicity.mall.Mall.rows;
import static com.android.yesicity.mall.Mall.text;
import static com.android.yesicity.mall.Mall.view;
import static com.android.yesicity.mall.Mall.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.fragment.ItemOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemOrdersTest {

	@Test
	public void myItemOrdersListAndOpenTheirItem() throws Exception {
		MainActivity hub = hubAt(R.id.my_tem_order_relativelayout);
		assertTrue(top(hub) instanceof ItemOrderFragment);
		ListView lv = (ListView) view(hub, R.id.item_list);
		waitForRow(lv, "宁波汤圆|");
		assertTrue(rows(lv).contains("宁波汤圆||￥58.0|(含快递:8.0)|数量:2件|"));
		assertFalse(rows(lv).contains("奉化水蜜桃"));

		clickRow(lv, "宁波汤圆|");
		assertTrue(top(hub) instanceof ItemDetailFragment);
		waitFor(() -> text(hub, R.id.left_count).length() > 0);
		assertEquals("宁波汤圆", text(hub, R.id.name));
	}
}
