/*
 * Draws the scanning overlay on top of the camera preview, using the framing rectangle from the
 * CameraManager. Each onDraw dims everything outside that rectangle, draws a one-pixel white
 * outline around it and draws a scan-line bitmap that moves down 5 pixels per frame and wraps back
 * to the top. When a result bitmap is held, it is drawn over the frame instead of the animation.
 * onDraw posts its own redraw for the frame area, so the animation runs on as long as the view is
 * drawn; drawScanView drops the result bitmap so the animation resumes.
 */
package com.android.yesicity.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.yesicity.R;
import com.android.yesicity.zxing.camera.CameraManager;

public class ViewfinderView extends View {
    private static final int mTEXTSIZE = 16;
    private static final int mTEXTPADDINGTOP = 26;

    // how many milliseconds refresh compute once
    private static final long ANIMATION_DELAY = 1L;
    // The moving distance of the scan line
    private static final int LIGHT_SPEED = 5;

    // Mask, result and frame colors
    private static final int COLOR_MASK = 0x60000000;
    private static final int COLOR_RESULT = 0xB0000000;
    private static final int COLOR_FRAME = 0x11111111;
    // result point opacity
    private static final int CURRENT_POINT_OPACITY = 0xA0;

    /**
     * Must be set through setCameraManager before anything is drawn; onDraw returns early while it
     * is null.
     */
    private CameraManager mCameraManager;

    private Paint mFramePaint;
    private Paint mWhitePaint;
    private int mLightPosition;
    private RectF mRectFFrame;
    private RectF mRectFLight;

    private float mTextOffset;
    private Bitmap mBitmapLight;
    private float mDensity;

    // Result bitmap drawn over the frame
    private Bitmap mResultBitmap;

    public ViewfinderView(Context context) {
        super(context);
        init();
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Initialize the bitmap pattern
        mBitmapLight = BitmapFactory.decodeResource(getResources(), R.drawable.scan_line);
        mRectFFrame = new RectF();
        mRectFLight = new RectF();
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setColor(COLOR_FRAME); // Set a frame line color
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setColor(Color.WHITE);
        // A negative value tells onDraw to start the line at frame.top on its next pass.
        mLightPosition = -1; // Scan line position, -1 until first drawn
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Used in onDraw to scale mTEXTPADDINGTOP into pixels.
        mDensity = dm.density; // Get the screen parameter (pixel density ratio)
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.mCameraManager = cameraManager;
    }

    /**
     * Clears the field before recycling, so a later onDraw cannot draw a recycled bitmap.
     */
    public void drawScanView() {
        Bitmap result = mResultBitmap;
        this.mResultBitmap = null;
        if (result != null) {
            result.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCameraManager == null) {
            return; // Not initialized yet
        }
        Rect frame = mCameraManager.getFramingRect(); // get Frame line
        if (frame == null) {
            return;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // A zero product means the canvas has no size yet, so there is nothing to draw.
        if ((width * height) == 0) {
            return;
        }
        // draw result pic
        if (mResultBitmap != null) {// Draw the result in this case Bitmap
            // setAlpha changes only the paint's alpha; the else branch resets the whole color
            // through setColor.
            mFramePaint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(mResultBitmap, null, frame, mFramePaint);
        } else {
            mRectFFrame.set(frame);

            final int wWidth = canvas.getWidth();
            final int wHeight = canvas.getHeight();

            // draw shadow around the frame
            mFramePaint.setColor(mResultBitmap != null ? COLOR_RESULT : COLOR_MASK);
            // Four bands cover the area outside the frame: top, left, right and bottom; the +1
            // offsets leave frame.right and frame.bottom inside the clear area.
            canvas.drawRect(0, 0, wWidth, frame.top, mFramePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mFramePaint);
            canvas.drawRect(frame.right + 1, frame.top, wWidth, frame.bottom + 1, mFramePaint);
            canvas.drawRect(0, frame.bottom + 1, wWidth, wHeight, mFramePaint);

            // draw frame outline
            canvas.drawRect(frame.right, frame.top - 1, frame.right + 1, frame.bottom + 1, mWhitePaint);
            canvas.drawRect(frame.left - 1, frame.top - 1, frame.left, frame.bottom + 1, mWhitePaint);
            canvas.drawRect(frame.left - 1, frame.top - 1, frame.right + 1, frame.top, mWhitePaint);
            canvas.drawRect(frame.left - 1, frame.bottom, frame.right + 1, frame.bottom + 1, mWhitePaint);

            // draw lightBitmap
            if (mLightPosition < 0) { // The slide bar initializes the position to the top
                mLightPosition = frame.top;
            } else { // else addition
                mLightPosition += LIGHT_SPEED;
                if (mLightPosition + mBitmapLight.getHeight() > frame.bottom) {
                    mLightPosition = frame.top; // down to the underside；
                }
            }
            // The bitmap is stretched to the frame width and keeps its own height.
            mRectFLight.set(frame.left, mLightPosition, frame.right, mLightPosition + mBitmapLight.getHeight());
            // mFramePaint's alpha was just set by setColor(COLOR_MASK), so the scan line is drawn
            // at that alpha.
            canvas.drawBitmap(mBitmapLight, null, mRectFLight, mFramePaint);

            float textBaseline = frame.bottom + mTEXTPADDINGTOP * mDensity;
        }
        // Invalidates only the frame area after 1 ms; the mask outside it is redrawn only when
        // something else invalidates the view.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
