/*
 * Scans external storage for .png and .jpg files on a background pool and reports each match to a
 * FinderListener. findpic submits a FindTask, which walks DCIM, then Pictures, then the remaining
 * top-level entries through findPicPath. findPicPath recurses down to judgePic for each plain
 * file, so the listener is called on the pool thread, not the caller's.
 */
package com.android.yesicity.helper;

import android.os.Environment;
import android.text.TextUtils;

import com.android.yesicity.interfaces.FinderListener;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 搜索文件夹及文件类
 *
 */
public class FindPicHelper {
	private FinderListener mlistener;
	/**
	 * Cached pool: each submitted search runs on an idle reused thread or a new one.
	 */
	private ExecutorService mservice = Executors.newCachedThreadPool();
	/**
	 * The search last submitted; findpic inspects it to decide whether to wait for it or build a
	 * new one.
	 */
	private FutureTask<Object> mtask;

	public FindPicHelper(FinderListener listener) {
		mlistener = listener;
	}

	public void setFindListener(FinderListener listener) {
		mlistener = listener;
	}

	/**
	 * If a previous search is still running, the caller blocks for up to 20000 ms waiting for it.
	 * An interrupt, failure or timeout cancels it and starts nothing on this call. A fresh FindTask
	 * is built only when no task exists or the last one has finished.
	 */
	public void findpic() {
		if (mtask != null && !mtask.isDone()) {
			try {
				mtask.get(20000L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				mtask.cancel(true);
				mtask = null;
				e.printStackTrace();
			} catch (ExecutionException e) {
				mtask.cancel(true);
				mtask = null;
				e.printStackTrace();
			} catch (TimeoutException e) {
				mtask.cancel(true);
				mtask = null;
				e.printStackTrace();
			}
		} else {
			mtask = new FutureTask<Object>(new FindTask());
		}
		if (mtask != null) {
			mservice.execute(mtask);
		}
	}

	/**
	 * Depth-first walk. A path that does not exist is ignored, and a directory whose listFiles
	 * returns null, as for an unreadable one, is skipped without error. Children are visited last
	 * to first.
	 */
	private void findPicPath(File f) {
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					int len = files.length;
					for (int i = len - 1; i >= 0; i--) {
						findPicPath(files[i]);
					}
				}
			} else {
				judgePic(f);
			}
		}
	}

	private void judgePic(File f) {

		if (f != null && f.exists()) {
			if (f.isDirectory()) {
				/* 抽象路径为一个目录 */

			} else {
				/* 抽象路径为一个文件 */
			}
		}
		String name = f.getName();
		if (!TextUtils.isEmpty(name)) {
			// The suffix match is case-sensitive: photo.jpg is reported, but photo.JPG and
			// photo.jpeg are not.
			if (name.endsWith(".png") || name.endsWith(".jpg")) {
				mlistener.onFindMoreFile(f);
			}
		}
	}

	/**
	 * 线程类，用于搜索文件.
	 *
	 */
	private class FindTask implements Callable<Object> {
		@Override
		public Object call() throws Exception {
			// Nothing is searched unless external storage is mounted; in that case the call
			// returns null and makes no listener calls.
			String sdcardstate = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardstate)) {
				File sdroot = Environment.getExternalStorageDirectory();
				File dcim = new File(sdroot.getPath() + File.separator
						+ Environment.DIRECTORY_DCIM);
				findPicPath(dcim);
				File picpath = new File(sdroot.getPath() + File.separator
						+ Environment.DIRECTORY_PICTURES);
				findPicPath(picpath);
				// DCIM and Pictures were already walked, so top-level entries with either name are
				// skipped to avoid reporting their files twice; only names are compared.
				File[] childs = sdroot.listFiles();
				if (childs != null) {
					int len = childs.length;
					for (int i = 0; i < len; i++) {
						if (!childs[i].getName().equals(dcim.getName())
								&& !childs[i].getName().equals(
										picpath.getName())) {
							findPicPath(childs[i]);
						}
					}
				}
			}
			return null;
		}

	}

}
