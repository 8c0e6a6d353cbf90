/*
 * Shows products as list rows of up to two cards, sized so that two columns and three 12dp gutters
 * fill the screen width. The base adapter hands bindView one List<YCItemSearch> per row. On first
 * use bindView builds the row as a LinearLayout holding two inflated cards and keeps them in a
 * ViewHolder tag; later calls refill that row. Filled cards show a cover, a price and a name, and
 * a tap opens an item detail fragment through the hosting activity. Card slots with no item are
 * hidden.
 */
package com.android.yesicity.adapter;

import android.content.Context;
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
import com.android.yesicity.model.YCItemSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YCItem2ColumnAdapter extends YesicityBaseAdapter<List<YCItemSearch>> {

    private Context mContext;
    private Fragment mFragment;

    private int screenWidth;
    private int screenHeight;
    private int columnCount = 2;
    /**
     * Pixel width of each card, computed once from the screen width in the constructor.
     */
    private int columnWith;

    public YCItem2ColumnAdapter(Context context, Fragment fragment) {

        this.mContext = context;
        this.mFragment = fragment;

        // Three 12dp gutters (left, between, right) are subtracted before dividing. For example,
        // on a 720px screen where 36dp converts to 72px, each column is (720-72)/2 = 324px.
        screenWidth = Utils.getDisplayWidth(mContext);
        screenHeight = Utils.getDisplayHeight(mContext);
        // 两列
        columnWith = (screenWidth - Utils.dip2px(mContext, 12 * (columnCount + 1))) / columnCount;
    }

    /**
     * t holds the items for this row, up to columnCount of them. Its size decides how many cards
     * are visible.
     */
    @Override
    public View bindView(int position, List<YCItemSearch> t, View convertView) {


        ViewHolder holder = null;

        // Builds the row on first use. The first card gets 12dp on its left and every card gets
        // 12dp on its right, which matches the three gutters taken out of columnWith.
        if (convertView == null) {
            convertView = new LinearLayout(mContext);
            holder = getViewHolder();

            for (int index = 0; index < columnCount; index++) {
                // Inflated with no parent, so the card's width and margins come only from the
                // params set below.
                LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_x_column, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWith, LinearLayout.LayoutParams.MATCH_PARENT);
                int marginRight = Utils.dip2px(mContext, 12);
                int marginLeft = 0;
                if (index == 0) {
                    marginLeft = Utils.dip2px(mContext, 12);
                }
                params.rightMargin = marginRight;
                params.leftMargin = marginLeft;
                params.bottomMargin = Utils.dip2px(mContext, 12);
                view.setLayoutParams(params);
                ((LinearLayout) convertView).addView(view);
                holder.views.add(view);
            }
            // Tagging the holder lets a recycled row reach its cards without calling findViewById
            // on the row.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no rows in the adapter, the empty row shell is returned before the data is read.
        if (getCount() <= 0) {
            return convertView;
        }

        for (int inIndex = 0; inIndex < columnCount; inIndex++) {

            // Slots past the row's item count are set to GONE, so a final row with one item shows
            // a single card.
            if (inIndex < t.size()) {

                if (t != null) {
                    // Cover
                    ImageView imageCover = (ImageView) holder.views.get(inIndex).findViewById(R.id.cover);
                    ImageLoader.getInstance().displayImage(t.get(inIndex).getImage(), imageCover, YesicityApplication.shopOptions);
                    // Forces the cover to a square of columnWith by columnWith; CENTER_CROP fills
                    // it without distortion.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(columnWith, columnWith);
                    imageCover.setLayoutParams(linearParams);
                    imageCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // price
                    TextView price = ((TextView) holder.views.get(inIndex).findViewById(R.id.price));
                    // The server string meaning "not yet priced" is shown as "￥面议" ("price
                    // negotiable"). Any other price gets "￥" put in front.
                    if (t.get(inIndex).getPrice().equals("暂未定价")) {
                        price.setText("￥面议");
                    } else {
                        price.setText("￥" + t.get(inIndex).getPrice());
                    }
                    // name
                    TextView name = (TextView) holder.views.get(inIndex).findViewById(R.id.name);
                    // Empty text is set explicitly because a recycled card would otherwise keep
                    // the previous item's name.
                    if (TextUtils.isEmpty(t.get(inIndex).getName())) {
                        name.setText("");
                    } else {
                        name.setText(t.get(inIndex).getName());
                    }

                    // Makes the card visible again in case an earlier bind of this recycled row
                    // hid it.
                    holder.views.get(inIndex).setVisibility(View.VISIBLE);
                    // The listener reads the item from the clicked view's tag, so a recycled card
                    // always opens the item it shows now.
                    holder.views.get(inIndex).setTag(t.get(inIndex));

                    holder.views.get(inIndex).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            YCItemSearch item = (YCItemSearch) v.getTag();

                            if (item != null) {
                                // The item goes to ItemDetailFragment as the serializable argument
                                // "item". mContext is then cast to ITalkToActivity, so the adapter
                                // must be built with an activity that implements it; mFragment is
                                // passed as the fragment being left.
                                ItemDetailFragment itemDetailFragment = new ItemDetailFragment();

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", item);
                                itemDetailFragment.setArguments(bundle);

                                ((ITalkToActivity) mContext).directToFragment(mFragment, itemDetailFragment);
                            }
                        }
                    });

                }
            } else {
                holder.views.get(inIndex).setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Factory for the holder, so a subclass can return its own ViewHolder type.
     */
    protected ViewHolder getViewHolder() {

        return new ViewHolder();
    }

    protected static class ViewHolder {
        /**
         * Cards in column order; index i shows t.get(i).
         */
        public List<View> views = new ArrayList<View>(2);
    }
}
