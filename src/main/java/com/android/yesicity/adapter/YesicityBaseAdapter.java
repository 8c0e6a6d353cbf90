package com.android.yesicity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base list adapter holding a list of T; subclasses draw one row in bindView.
 * add, addAll and clear notify the view; clearNow only empties the list.
 */
public abstract class YesicityBaseAdapter<T> extends BaseAdapter {
	private final List<T> mData = new ArrayList<T>();

	public abstract View bindView(int position, T t, View convertView);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, getItem(position), convertView);
	}

	public List<T> getData() {
		return mData;
	}

	public void add(T t) {
		mData.add(t);
		notifyDataSetChanged();
	}

	// A null collection adds nothing.
	public void addAll(Collection<? extends T> c) {
		if (c != null) {
			mData.addAll(c);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void clearNow() {
		mData.clear();
	}
}
