package com.android.yesicity.texthtmlspan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Supplies the images of Html.fromHtml: each img shows the placeholder until ImageLoader has
 * fetched its source, then the picture (scaled down to the TextView's width) and the text is
 * laid out again. Caching is left to ImageLoader, so cacheDir and the last argument are unused.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private final TextView mContainer;
	private final Drawable mDefault;

	public HtmlImageGetter(TextView container, String cacheDir, Drawable defaultDrawable, int unused) {
		mContainer = container;
		mDefault = defaultDrawable;
		mDefault.setBounds(0, 0, mDefault.getIntrinsicWidth(), mDefault.getIntrinsicHeight());
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable drawable = new UrlDrawable();
		drawable.set(mDefault);
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				Drawable d = new BitmapDrawable(mContainer.getResources(), bitmap);
				int width = bitmap.getWidth(), height = bitmap.getHeight();
				int max = mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
				if (max > 0 && width > max) {
					height = height * max / width;
					width = max;
				}
				d.setBounds(0, 0, width, height);
				drawable.set(d);
				mContainer.setText(mContainer.getText());
			}
		});
		return drawable;
	}

	static class UrlDrawable extends Drawable {
		private Drawable mInner;

		void set(Drawable inner) {
			mInner = inner;
			setBounds(inner.getBounds());
		}

		@Override
		public void draw(Canvas canvas) {
			mInner.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
