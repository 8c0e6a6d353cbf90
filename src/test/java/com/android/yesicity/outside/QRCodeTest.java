/*
 * Tests the QR code features: scanning a camera frame that shows a code, showing the user's own
 * code in a dialog, and decoding a code drawn in colour. The scan test opens QRScanActivity from
 * the hub and fires the surface callbacks. It then feeds one NV21 preview frame built by frame()
 * and expects the scanner to finish and toast the decoded text. The other two tests decode bitmaps
 * directly with DecodeManager.
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.click;
import static com.android.yesicity.AppTestSupport.openHub;
import static com.android.yesicity.AppTestSupport.signInAlice;
import static com.android.yesicity.AppTestSupport.waitFor;
import static com.android.yesicity.outside.Outside.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.zxing.QRScanActivity;
import com.android.yesicity.zxing.decoding.DecodeManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
	private MainActivity hub;

	@Before
	public void setUp() {
		signInAlice();
		hub = openHub();
	}

	@Test
	public void scanningAFrameShowsTheCodesText() throws Exception {
		click(hub, R.id.txt_qrcode);
		final QRScanActivity scan = next(hub, QRScanActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Robolectric never creates the surface by itself, so each registered callback is told
		// that it exists; only after that do the camera fields read below hold a camera.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// The camera sits in private fields and is read by reflection; the frame must match the
		// preview size the camera reports.
		Object cameraManager = ReflectionHelpers.getField(scan, "cameraManager");
		Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Hands the frame to the registered preview callback as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(frame("bob的名片", size.width, size.height));
		// Decoding finishes asynchronously, so the test waits until the activity is finishing
		// before it reads the toast.
		waitFor(() -> scan.isFinishing());
		assertEquals("bob的名片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myQrCodeHoldsMyLogin() {
		click(hub, R.id.myqrcode_relativelayout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView code = (ImageView) dialog.findViewById(R.id.qr_code_bitmap);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// The dialog's image is decoded back, so the code must hold the signed-in login "alice".
		assertEquals("alice", DecodeManager.getInstance().decode(bitmap).getText());
	}

	@Test
	public void aBlueCodeOnWhiteDecodes() throws Exception {
		// Each module of a 200x200 matrix is painted blue or white, so decoding is checked on dark
		// pixels that are not black.
		BitMatrix m = new QRCodeWriter().encode("alice", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				bitmap.setPixel(x, y, m.get(x, y) ? Color.BLUE : Color.WHITE);
			}
		}
		assertEquals("alice", DecodeManager.getInstance().decode(bitmap).getText());
	}

	/** An NV21 camera frame showing the code: its luminance plane, then neutral chroma. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is square, so it fills the top-left side-by-side corner; a 640x480 preview, for
		// example, gets a 480x480 code.
		int side = Math.min(width, height);
		// The UTF-8 hint keeps the non-ASCII text intact when it is encoded.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 is a full luminance plane of width*height bytes followed by interleaved chroma of
		// width*height/2 bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 0x80 is neutral chroma; filling the whole buffer sets it, and the luminance part is
		// overwritten below.
		Arrays.fill(nv21, (byte) 0x80);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules get luminance 0; everything else, including the area right of or
				// below the code, gets 0xFF, which is white.
				nv21[y * width + x] = x < side && y < side && m.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		return nv21;
	}
}
