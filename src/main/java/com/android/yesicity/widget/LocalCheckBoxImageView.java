package com.android.yesicity.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.yesicity.helper.LocalImageViewFactory;

import java.io.File;

/**
 * A thumbnail of a local picture file with a check box. A tap checks it, unless the host
 * factory already holds its maximum of checked files, or unchecks it.
 */
public class LocalCheckBoxImageView extends FrameLayout implements View.OnClickListener {
	private static final int THUMB_SIZE = 200;
	private final ImageView mImage;
	private final CheckBox mCheckBox;
	private LocalImageViewFactory mHost;
	private File mFile;

	public LocalCheckBoxImageView(Context context) {
		this(context, null);
	}

	public LocalCheckBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCheckBox = new CheckBox(context);
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setOnClickListener(this);
	}

	public void setHost(LocalImageViewFactory host) {
		mHost = host;
	}

	// Decodes a thumbnail of about THUMB_SIZE pixels; may run off the UI thread before the view is shown.
	public void setSrc(File file) {
		mFile = file;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIZE);
		opts.inJustDecodeBounds = false;
		mImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
	}

	@Override
	public void onClick(View v) {
		if (mCheckBox.isChecked()) {
			mCheckBox.setChecked(false);
			mHost.removeFromResult(mFile);
		} else if (!mHost.isCheckedEnough(mFile)) {
			mCheckBox.setChecked(true);
		}
	}
}
