/*
 * Hides the title bar and records at once in the shared preferences that the guide was shown. It
 * then fills a ViewPager with one inflated picture page per entry in PAGES. Either button opens
 * sign-in or sign-up and finishes, so back does not return to the guide.
 */
package com.android.yesicity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.activity.AbActivity;

/**
 * First-run guide: pages through the guide pictures, records that it was shown, then leads on to
 * sign-in or sign-up.
 */
public class GuideActivity extends AbActivity implements View.OnClickListener {

	/**
	 * Shown in this order; the page count follows the array's length.
	 */
	private static final int[] PAGES = { R.drawable.img_guide_1, R.drawable.img_guide_2,
			R.drawable.img_guide_3, R.drawable.img_guide_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setVisibility(View.GONE);
		setAbContentView(R.layout.acitivty_guide);
		// Written on create rather than at the last page, so leaving the guide early still counts
		// as shown. commit() writes synchronously.
		abSharedPreferences.edit().putBoolean("showed_guide", true).commit();
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new GuideAdapter());
		findViewById(R.id.to_login).setOnClickListener(this);
		findViewById(R.id.to_sign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only to_login and to_sign use this listener, so any id other than to_login means
		// sign-up.
		startActivity(new Intent(this, v.getId() == R.id.to_login ? LoginInActivity.class
				: SignUpActivity.class));
		finish();
	}

	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the View itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_guide, container, false);
			((ImageView) page.findViewById(R.id.iv_content)).setImageResource(PAGES[position]);
			// PagerAdapter does not attach pages itself, so the inflated page is added here and
			// removed in destroyItem.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
