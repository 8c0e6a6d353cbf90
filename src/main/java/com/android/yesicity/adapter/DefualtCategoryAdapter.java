/*
 * Binds each category's name into a plain row, reused through convertView.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.model.Category;

public class DefualtCategoryAdapter extends YesicityBaseAdapter<Category> {

    public DefualtCategoryAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    private Activity activity;
    private int selectPosition = 0;

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View bindView(int position, Category t, View convertView) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(activity).inflate(R.layout.category_item, null);
        }
        TextView titleTextView = ViewHolder.get(convertView, R.id.category_title);
        titleTextView.setText(t.getName());

        return convertView;
    }

}
