/*
 * Runs a decode loop across threads: once the preview surface exists, initCamera opens the camera,
 * starts the decode thread and the preview, and requests one frame for the decode thread's
 * handler. Each outcome returns to the main-thread handler; a failure requests the next frame, so
 * frames are decoded one at a time, while a success goes to handleDecode, which ends the activity.
 * onPause breaks the loop by telling the decode thread to quit and nulling decodeThread, then
 * releases the camera.
 */
package com.android.yesicity.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.WebPageActivity;
import com.android.yesicity.zxing.camera.CameraManager;
import com.android.yesicity.zxing.decoding.DecodeHandler;
import com.android.yesicity.zxing.decoding.DecodeThread;
import com.android.yesicity.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * Scans a code through the camera preview: a link opens in WebPageActivity, other text is toasted.
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback {
	public static final int DECODE_SUCCEEDED = 3;
	public static final int DECODE_FAILED = 4;

	private CameraManager cameraManager;
	private DecodeThread decodeThread;
	/**
	 * Tracks whether the preview surface currently exists, so onResume can open the camera at once
	 * or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// After onPause nulls decodeThread, results still queued are dropped instead of
			// requesting frames from a released camera.
			if (decodeThread == null) {
				return;
			}
			if (msg.what == DECODE_SUCCEEDED) {
				handleDecode((Result) msg.obj);
			} else if (msg.what == DECODE_FAILED) {
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_scan_layout);
		cameraManager = new CameraManager(getApplication());
		((ViewfinderView) findViewById(R.id.viewfinder_view)).setCameraManager(cameraManager);
		findViewById(R.id.scan_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (decodeThread != null) {
			Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
			decodeThread = null;
		}
		cameraManager.closeDriver();
		// Once a surface was created the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		decodeThread = new DecodeThread(this, null);
		decodeThread.start();
		// The preview must be running before the frame request, since requestPreviewFrame does
		// nothing otherwise.
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
	}

	private void handleDecode(Result result) {
		String text = result.getText();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("targeturl", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
