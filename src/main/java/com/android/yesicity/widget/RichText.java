package com.android.yesicity.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Styled text built piece by piece; pass it to TextView.setText.
 */
public class RichText extends SpannableStringBuilder {

	public RichText(Context context) {
		super();
	}

	public void addText(String text) {
		append(text);
	}

	// style is a Typeface style such as Typeface.BOLD.
	public void addText(String text, int color, int style) {
		int start = length();
		append(text);
		setSpan(new ForegroundColorSpan(color), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setSpan(new StyleSpan(style), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
