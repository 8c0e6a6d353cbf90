/*
 * Receives each new LocalCheckBoxImageView that LocalImageViewFactory produces, on the finder
 * thread.
 */
package com.android.yesicity.interfaces;

import com.android.yesicity.widget.LocalCheckBoxImageView;

/**
 * 数据变化监听.
 *
 */
public interface DataChangedListener {
	public abstract void onDataChanged(LocalCheckBoxImageView img);
}
