/*
 * A custom View that holds an adapter index, a drag offset in pixels and touch state. onTouchEvent
 * turns finger motion into offset changes and index steps. setCurrentItem stores the index and
 * notifies the listeners, and onDraw paints the rows around that index shifted by the offset. Row
 * height and text size are fixed in dp and sp at construction, and onMeasure sizes the view to
 * visibleItems rows.
 */
package com.android.yesicity.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle band with its neighbours above and
 * below. Dragging moves one item per row height; a tap on a neighbour selects it. Every
 * setCurrentItem call (and every change by touch) is reported to the changing listeners.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	/**
	 * Index into the adapter; setAdapter clamps it into range, and touch handling keeps it between
	 * 0 and the last index.
	 */
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final int touchSlop;
	/**
	 * offset is the rows' vertical shift in pixels, kept within half a row either way while
	 * dragging and reset to 0 on up or cancel; downY is where the touch began, and lastY is the
	 * previous move position.
	 */
	private float downY, lastY, offset;
	/**
	 * Becomes true once the finger strays more than touchSlop from downY, which turns the gesture
	 * from a tap into a drag.
	 */
	private boolean moved;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is 18 sp and row height 40 dp; on a display with density and scaledDensity 2,
		// that gives 36 px text and 80 px rows.
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Clamps the index into the new range without notifying listeners; for an empty adapter,
		// min(currentItem, -1) gives -1, and max(0, -1) then makes it 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// Layout is requested because onMeasure's preferred height depends on this count.
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// Indexes outside the adapter are ignored.
	public void setCurrentItem(int index) {
		// With no adapter any index is accepted, and listeners fire even when index equals the old
		// value.
		if (adapter != null && (index < 0 || index >= adapter.getItemsCount())) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is visibleItems rows plus padding, for example 5 × 80 px = 400 px;
		// resolveSize lets the parent's spec cap or override it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		// These two lines bound the middle band, half a row above and below the centre.
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// This baseline centres the text vertically on cy, shifted by the drag offset; ascent is
		// negative, so subtracting (descent + ascent) / 2 moves the baseline down by about half
		// the glyph height.
		float baseline = cy + offset - (paint.descent() + paint.ascent()) / 2;
		// One extra row is drawn past each end so that rows sliding in during a drag are already
		// painted; with 5 visible rows, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
				canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		int last = adapter.getItemsCount() - 1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			moved = false;
			// Stops parent views from intercepting the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moved |= Math.abs(event.getY() - downY) > touchSlop;
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down shows earlier items, dragging up later ones.
			while (offset > itemHeight / 2f && currentItem > 0) {
				// Each half-row of travel steps one item, and the offset is re-based by a full row
				// so the text stays under the finger; with 80 px rows, a 50 px drag down selects
				// the previous item and leaves an offset of -30.
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f && currentItem < last) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the loops stop stepping, so this clamp keeps the edge from
			// sliding more than half a row.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// A tap picks the row under the finger by dividing its distance from the centre by
				// the row height and rounding; with 80 px rows, a tap 100 px below centre gives
				// round(1.25) = 1, the next item.
				int target = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				target = Math.max(0, Math.min(last, target));
				if (target != currentItem) {
					setCurrentItem(target);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here, so both ways a gesture can end snap the rows back
			// into the band.
			offset = 0;
			invalidate();
			break;
		}
		// The event is always consumed, even with no items, so the move and up events of the same
		// gesture keep arriving.
		return true;
	}
}
