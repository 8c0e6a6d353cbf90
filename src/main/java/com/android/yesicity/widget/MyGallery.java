/*
 * Subclasses the framework Gallery without changing its behaviour; both constructors pass straight
 * through, the attribute one being what layout inflation calls.
 */
package com.android.yesicity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app's Gallery, inflated from layout XML.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
