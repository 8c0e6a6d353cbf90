/*
 * Turns each image found by its FindPicHelper into a LocalCheckBoxImageView, keeps it in mProducts
 * and passes it to the DataChangedListener. It also tracks which files are checked against a
 * limit. The checked count, the limit and the selection list are static, so every instance shares
 * them.
 */
package com.android.yesicity.helper;

import android.content.Context;

import com.android.yesicity.interfaces.DataChangedListener;
import com.android.yesicity.interfaces.FinderListener;
import com.android.yesicity.widget.LocalCheckBoxImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地图片对象工厂类.生产图片对象，并存储.
 *
 */
public class LocalImageViewFactory implements FinderListener {
	private static volatile int mCheckedCount = 0;
	private static int MAX_CHECKBOX_COUNT = 9;
	private static ArrayList<File> resultlist = new ArrayList<File>();
	private Context mContext;
	private DataChangedListener mListener;
	public final ArrayList<LocalCheckBoxImageView> mProducts = new ArrayList<LocalCheckBoxImageView>();
	private FindPicHelper mFinder = new FindPicHelper(this);
	private Object lock = new Object();

	public LocalImageViewFactory(Context context, DataChangedListener d) {
		mContext = context;
		mListener = d;
	}

	public void setMaxCheckedCount(int count) {
		MAX_CHECKBOX_COUNT = count;
	}

	/**
	 * 检测选中图片是否超过最大值，如果超过，后面选中的不添加，其他图片不能改变.
	 */
	public boolean isCheckedEnough(File file) {
		boolean result = false;
		// With the limit at 9 and 9 files checked, this returns true and records nothing; at 8 it
		// records the file, raises the count to 9 and returns false.
		if (mCheckedCount >= MAX_CHECKBOX_COUNT) {
			result = true;
		} else {
			mCheckedCount++;
			resultlist.add(file);
		}
		return result;
	}

	public void removeFromResult(File file) {
		if (file != null) {
			// The count drops only when the file was actually in the list, so removing an
			// unchecked file leaves it unchanged.
			if (resultlist.remove(file) && mCheckedCount > 0) {
				mCheckedCount--;
			}
		}
	}

	public void beginProduction() {
		mFinder.findpic();
	}

	@Override
	public void onFindMoreFile(File file) {
		if (file != null && file.exists()) {
			synchronized (lock) {
				LocalCheckBoxImageView img = new LocalCheckBoxImageView(mContext);
				img.setHost(this);
				img.setSrc(file);
				mProducts.add(img);
				notifyDataChanged(img);
			}
		}
	}

	private void notifyDataChanged(LocalCheckBoxImageView img) {
		mListener.onDataChanged(img);
	}

	public ArrayList<File> getSelectedFiles() {
		// Returns a copy and then empties the shared selection, so a second call returns an empty
		// list.
		ArrayList<File> selected = new ArrayList<File>(resultlist);
		mCheckedCount = 0;
		resultlist.clear();
		return selected;
	}

}
