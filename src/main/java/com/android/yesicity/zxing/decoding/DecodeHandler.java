package com.android.yesicity.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.yesicity.zxing.QRScanActivity;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

/**
 * Runs on the DecodeThread: decodes a preview frame and tells the activity's handler the outcome.
 */
public final class DecodeHandler extends Handler {
	public static final int DECODE = 1;
	public static final int QUIT = 2;

	private final QRScanActivity mActivity;
	private boolean running = true;

	public DecodeHandler(QRScanActivity activity, ResultPointCallback callBack) {
		mActivity = activity;
		if (callBack != null) {
			DecodeManager.getInstance().setResultPointCallback(callBack);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		if (msg.what == DECODE) {
			// The Y plane of an NV21 frame is its luminance.
			Result result = DecodeManager.getInstance().decode(new PlanarYUVLuminanceSource((byte[]) msg.obj,
					msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false));
			Message.obtain(mActivity.getHandler(),
					result != null ? QRScanActivity.DECODE_SUCCEEDED : QRScanActivity.DECODE_FAILED, result).sendToTarget();
		} else if (msg.what == QUIT) {
			running = false;
			Looper.myLooper().quit();
		}
	}
}
