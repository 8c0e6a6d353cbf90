/*
 * Decodes barcodes from an Android Bitmap through zxing by wrapping it step by step: Bitmap, then
 * a grayscale luminance source, then a HybridBinarizer, then a BinaryBitmap, then
 * MultiFormatReader. Any null along that chain, or a ReaderException from the reader, yields a
 * null Result rather than an exception. One shared instance, created lazily, holds the reader and
 * a hints map whose default formats and character set are filled in by the constructor and
 * replaced by the public setters. The reader is reset after every decode attempt, so no state
 * carries from one image to the next.
 */
package com.android.yesicity.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class DecodeManager {
    //Barcode format collections: PRODUCT_FORMATS, ONE_D_FORMATS, QR_CODE_FORMATS, DATA_MATRIX_FORMATS
    public static final Collection<BarcodeFormat> mPRODUCT_FORMATS;
    /**
     * Final, but assigned in the static block because it is built from the product formats.
     */
    public static final Collection<BarcodeFormat> mONE_D_FORMATS;
    public static final Collection<BarcodeFormat> mQR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    public static final Collection<BarcodeFormat> mDATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

    static {
        //UPC_E: A smaller variant of UPC_A that can be converted from UPC_A code
        //EAN-13: 13-digit counterpart to UPC_A, contains commodity identification code
        //EAN-8: A smaller variant of EAN-13 for small commodity packaging
        mPRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED);
        mONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.ITF,
                BarcodeFormat.CODABAR);
        // Must run after mPRODUCT_FORMATS is assigned; EnumSet is mutable, so this merges the 6
        // product formats into the 5 listed here, giving 11 one-dimensional formats.
        mONE_D_FORMATS.addAll(mPRODUCT_FORMATS);
    }

    private static DecodeManager instance = null;
    private MultiFormatReader mMultiFormatReader;
    private Map<DecodeHintType, Object> mHints;

    private DecodeManager() {
        mMultiFormatReader = new MultiFormatReader();
        // 设置解码格式与字符集
        mHints = new EnumMap<>(DecodeHintType.class);
        // Stored under POSSIBLE_FORMATS; setDecodeFormats later overwrites this same key.
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, getDefaultDecodeFormats());
        mHints.put(DecodeHintType.CHARACTER_SET, getDefaultCharacterSet());
    }

    /**
     * Default decoding format set
     */
    private Collection<BarcodeFormat> getDefaultDecodeFormats() {
        // A fresh EnumSet keeps the addAll calls below from changing the shared static sets; the
        // result holds 11 one-dimensional formats plus QR_CODE and DATA_MATRIX, 13 in all.
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(mONE_D_FORMATS);
        decodeFormats.addAll(mQR_CODE_FORMATS);
        decodeFormats.addAll(mDATA_MATRIX_FORMATS);
        return decodeFormats;
    }

    /**
     * set decode format
     */
    public void setDecodeFormats(Collection<BarcodeFormat> decodeFormats) {
        // Replaces the default set with the caller's collection under the same key.
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }

    /**
     * Default encoding format
     */
    private String getDefaultCharacterSet() {
        String characterSet = "UTF-8";
        return characterSet;
    }

    /**
     * Set encoding set
     */
    public void setCharacterSet(String characterSet) {
        mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    /**
     * Setting result point list
     *
     * @param resultPointCallback callback
     */
    public void setResultPointCallback(ResultPointCallback resultPointCallback) {
        // Adds a key the constructor does not set, so the map only holds a callback after this
        // call.
        mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static DecodeManager getInstance() {
        if (instance == null) {
            instance = new DecodeManager();
        }
        return instance;
    }

    public Result decode(BinaryBitmap bitmap) {
        try {
            return mMultiFormatReader.decode(bitmap);
        } catch (ReaderException e) {
            // Failure is only logged; control falls through to the null return below.
            e.printStackTrace();
        } finally {

            // In finally so the reader is reset after both a successful and a failed decode.
            mMultiFormatReader.reset();
        }
        return null;
    }

    public Result decode(Bitmap bitmap) {
        // Each overload checks its input for null and wraps it for the next stage, ending in
        // decode(BinaryBitmap).
        return bitmap == null ? null : decode(new BitmapLuminanceSource(bitmap));
    }

    public Result decode(LuminanceSource source) {
        return source == null ? null : decode(new HybridBinarizer(source));
    }

    public Result decode(Binarizer binarizer) {
        return binarizer == null ? null : decode(new BinaryBitmap(binarizer));
    }

    /**
     * Inner class, so each instance belongs to an enclosing DecodeManager; it converts the bitmap
     * to grayscale once, in the constructor.
     */
    public class BitmapLuminanceSource extends LuminanceSource {
        private byte[] mBitmapPixels;

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());
            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.mBitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // Stride equals the width, so rows sit back to back in data with no padding.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // Alpha is ignored; e.g. pixel 0xFF804020 gives R 128, G 64, B 32, so (128 + 128 + 32)
            // / 4 = 72.
            for (int i = 0; i < data.length; i++) {
                // Luminance (R + 2G + B) / 4, as zxing's RGBLuminanceSource computes it.
                this.mBitmapPixels[i] = (byte) ((((data[i] >> 16) & 0xff) + 2 * ((data[i] >> 8) & 0xff) + (data[i] & 0xff)) / 4);
            }
        }

        @Override
        public byte[] getMatrix() {
            // Returns the internal row-major array itself, width times height bytes.
            return mBitmapPixels;
        }

        @Override
        public byte[] getRow(int index, byte[] row) {
            // Copies width bytes starting at index * width; row is written directly, so it must be
            // non-null and hold at least width bytes.
            System.arraycopy(mBitmapPixels, index * getWidth(), row, 0, getWidth());
            return row;
        }
    }
}
