/*
 * Shows items in a two-column grid built from list rows: each adapter element is a list of up to
 * two YCItem, one per column. The first bind of a row builds a horizontal LinearLayout holding two
 * inflated column views and keeps them in a ViewHolder set as the row's tag. Later binds reuse
 * those views. Each bind fills or hides the columns, and a tap on a column opens
 * ItemDetailFragment for its item through the host activity.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.fragment.ItemDetailFragment;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 * 商品两列网格adapter
 * */
public class ItemsNavAdapter extends YesicityBaseAdapter<List<YCItem>> {
	private Activity mContext;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Each column's width is the screen width less 36dp, halved. The 36dp covers the first
	 * column's 12dp left margin and each column's 12dp right margin. For example, 1080px at
	 * density 3 gives (1080 - 108) / 2 = 486px. It also sets the cover height, which makes covers
	 * square.
	 */
	private int columnWith;
	private Fragment mFragment;
	public ItemsNavAdapter(Activity context,Fragment f) {
		mContext = context;
		mFragment = f;
		screenWidth = Utils.getDisplayWidth(mContext);
		screenHeight=Utils.getDisplayHeight(mContext);
		columnWith = (screenWidth-Utils.dip2px(mContext,36))/2;	
	}

	@Override
	public View bindView(int position, List<YCItem> t, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			// A LinearLayout is horizontal by default, so the two columns sit side by side.
			convertView = new LinearLayout(mContext);
			holder = getViewHolder();
			for (int i = 0; i < 2; i++) {
				LinearLayout innerLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_x_column,null);
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(columnWith, LinearLayout.LayoutParams.MATCH_PARENT);
				int rightMargin = Utils.dip2px(mContext, 12);
				int leftMargin = 0;
				// Only the first column gets a left margin, which gives 12dp at both outer edges
				// and 12dp between the columns.
				if (i == 0) {
					leftMargin = Utils.dip2px(mContext, 12);
				}
				tmpParams.rightMargin = rightMargin;
				tmpParams.leftMargin = leftMargin;
				tmpParams.bottomMargin = Utils.dip2px(mContext, 12);
				innerLayout.setLayoutParams(tmpParams);
				((LinearLayout) convertView).addView(innerLayout);
				holder.views.add(innerLayout);
			}
			convertView.setTag(holder);
		} else {
			// A recycled row was built by the branch above, so its tag is always this adapter's
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		if (getCount() > 0) {
			for (int i = 0; i < 2; i++) {
				// A row with fewer than two items hides the missing column with GONE. The last row
				// of an odd item count is an example.
				if (i < t.size()) {
					if (t!=null) {
						ImageView cover = (ImageView) holder.views.get(i).findViewById(R.id.cover);
						ImageLoader.getInstance().displayImage(t.get(i).getCover(),cover,YesicityApplication.shopOptions);
						// Width and height both equal columnWith, and CENTER_CROP fills that
						// square without distortion.
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(columnWith, columnWith);
						cover.setLayoutParams(params);
						cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
						TextView price = (TextView) holder.views.get(i).findViewById(R.id.price);
						// A price equal to the placeholder string is shown as the fixed label; any
						// other price is prefixed with ￥.
						if(t.get(i).getPrice().equals("暂未定价")){
							price.setText("￥面议");
						}else{
							price.setText("￥"+t.get(i).getPrice());
						}						
						TextView name = (TextView) holder.views.get(i).findViewById(R.id.name);
						if(TextUtils.isEmpty(t.get(i).getName())){
							name.setText("");
						}else{
							name.setText(t.get(i).getName());
						}
						// Shown again because this recycled column may have been hidden by an
						// earlier bind.
						holder.views.get(i).setVisibility(View.VISIBLE);
						
						// The tag holds the item, so the listener reads the item from the tapped
						// view at click time instead of from a captured variable.
						holder.views.get(i).setTag(t.get(i));
						holder.views.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								YCItem ycItem = (YCItem) view.getTag();
								if (ycItem!=null) {
									ItemDetailFragment itemDetailFragment = new ItemDetailFragment();			            
									Bundle bundle = new Bundle();
									bundle.putSerializable("item", ycItem);
									itemDetailFragment.setArguments(bundle);
									((ITalkToActivity) mContext).directToFragment(mFragment, itemDetailFragment);
								}
							}
						});
						
					}
				} else {
					holder.views.get(i).setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the two column views in column order, index 0 then index 1.
	 */
	protected static class ViewHolder {
		public List<View> views = new ArrayList<View>(2);
	}

	protected ViewHolder getViewHolder() {
		return new ViewHolder();
	}
}
