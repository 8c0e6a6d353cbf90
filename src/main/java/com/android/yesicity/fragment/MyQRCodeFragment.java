/*
 * Reads the saved login from the application's preferences, encodes it into a square QR bitmap
 * with ZXing and shows it in a dialog styled with DialogStyle. If encoding fails, the stack trace
 * is printed and the dialog still opens, with the image left as the layout sets it.
 */
package com.android.yesicity.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.android.yesicity.R;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.YesicityApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** The right menu's "my QR code": the signed-in user's login drawn as a QR code. */
public class MyQRCodeFragment extends DialogFragment {
	/**
	 * Pixel width and height of both the ZXing matrix and the bitmap; encode relies on the two
	 * being equal.
	 */
	private static final int SIZE = 240;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.my_qrcode, null);
		String login = YesicityApplication.getInstance().sharedPreferences.getString(Constant.LOGIN, "");
		try {
			((ImageView) view.findViewById(R.id.qr_code_bitmap)).setImageBitmap(encode(login));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		dialog.setContentView(view);
		return dialog;
	}

	private static Bitmap encode(String text) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// The UTF-8 hint lets logins outside Latin-1 encode; ZXing's QR default character set is
		// ISO-8859-1.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major fill: pixel (x, y) lands at y * SIZE + x, so x 5, y 2 gives 2 * 240 +
				// 5 = 485. Set modules are black and the rest white.
				pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
		return bitmap;
	}
}
