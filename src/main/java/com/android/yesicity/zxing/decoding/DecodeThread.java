/*
 * Runs a Looper on its own thread and creates a DecodeHandler bound to it, so decode messages are
 * handled off the caller's thread. A latch makes getHandler block until run has created the
 * handler, so callers can start the thread and then ask for the handler right away.
 */
package com.android.yesicity.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.android.yesicity.zxing.QRScanActivity;
import com.google.zxing.ResultPointCallback;

import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final QRScanActivity mActivity;
    /**
     * Count of 1, released once run has assigned mHandler.
     */
    private final CountDownLatch mHandlerInitLatch;
    private Handler mHandler;
    private ResultPointCallback mCallBack;

    /**
     * 解码线程类构造函数
     */
    public DecodeThread(QRScanActivity activity, ResultPointCallback callBack) {
        mActivity = activity;
        mCallBack = callBack;
        mHandlerInitLatch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mCallBack);
        // Counted down only after mHandler is assigned, so a thread returning from await sees the
        // new handler.
        mHandlerInitLatch.countDown();
        // Blocks here, dispatching messages to the handler until the looper quits.
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            // If interrupted, the wait ends early and mHandler may still be null.
            mHandlerInitLatch.await();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return mHandler;
    }
}
