/*
 * Declares one generic hook through which callers hand an AsyncTask and its typed parameters to be
 * started.
 */
package com.android.yesicity.zxing.camera;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
