package com.android.yesicity.interfaces;

import java.io.File;

/**
 * 文件查找监听类.
 *
 */
public interface FinderListener {
	/**
	 * 找到文件
	 * 
	 * @param file
	 */
	public abstract void onFindMoreFile(File file);
}
