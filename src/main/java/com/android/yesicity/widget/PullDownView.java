/*
 * Moves a header in and out purely through its top margin: -headerHeight hides it above the
 * content and 0 shows it fully. onInterceptTouchEvent takes over a downward drag past the touch
 * slop only while the content is at its top, and onTouchEvent then turns the drag into a margin
 * and a state. Every change goes through setState, which applies the margin, arrow, progress and
 * title together.
 */
package com.android.yesicity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yesicity.R;

/**
 * Pull-to-refresh container. Its content (the list from XML) sits below a hidden header bar
 * (vw_update_bar). When the content is scrolled to the top, dragging down reveals the header;
 * releasing once it is fully shown calls UpdateHandle.onUpdate() and keeps it shown until
 * endUpdate(date).
 */
public class PullDownView extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	/**
	 * CLOSE keeps the header hidden, PULL shows part of it, RELEASE means it is fully in view
	 * (margin 0 or more), and UPDATE pins it at 0 while the handle works.
	 */
	private static final int STATE_CLOSE = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_UPDATE = 3;
	private final View header;
	private final View arrow;
	private final View progress;
	private final TextView title;
	private final TextView date;
	/**
	 * The header's natural height, measured once; it is both the hidden offset and the most extra
	 * margin a drag may add.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private UpdateHandle updateHandle;
	private int state = STATE_CLOSE;
	private float downY;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated against this view without attaching, so its layout params are this
		// LinearLayout's kind and the cast in setState holds.
		header = LayoutInflater.from(context).inflate(R.layout.vw_update_bar, this, false);
		arrow = header.findViewById(R.id.iv);
		progress = header.findViewById(R.id.progress);
		title = (TextView) header.findViewById(R.id.tv_title);
		date = (TextView) header.findViewById(R.id.hint);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Index 0 puts the header above the XML children, so the content becomes child 1, which
		// contentAtTop reads.
		addView(header, 0);
		setState(STATE_CLOSE, -headerHeight);
	}

	public void setUpdateHandle(UpdateHandle handle) {
		updateHandle = handle;
	}

	public void setUpdateDate(String text) {
		date.setText(text);
	}

	/**
	 * onTouchEvent ignores touches while updating, so this is the only way out of the update
	 * state.
	 */
	public void endUpdate(String text) {
		setUpdateDate(text);
		setState(STATE_CLOSE, -headerHeight);
	}

	private void setState(int newState, int topMargin) {
		state = newState;
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = topMargin;
		header.setLayoutParams(lp);
		arrow.setVisibility(newState == STATE_UPDATE ? View.GONE : View.VISIBLE);
		arrow.setRotation(newState == STATE_RELEASE ? 180 : 0);
		progress.setVisibility(newState == STATE_UPDATE ? View.VISIBLE : View.GONE);
		title.setText(newState == STATE_UPDATE ? R.string.doing_update
				: newState == STATE_RELEASE ? R.string.release_update : R.string.drop_down);
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: with a touch slop of 8, a down at y 100 and a move to 110, the 10 px
			// exceeds the slop and, with the list at its top, the gesture is taken over.
			return state != STATE_UPDATE && ev.getY() - downY > touchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_UPDATE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the drag distance.
			int margin = Math.min((int) (ev.getY() - downY) / 2 - headerHeight, headerHeight);
			// With a header 60 px tall: an 80 px drag gives 40 - 60 = -20, a partial PULL; 140 px
			// gives 10, RELEASE; 300 px gives 90, capped at 60; an upward drag is clamped to -60.
			setState(margin >= 0 ? STATE_RELEASE : STATE_PULL, Math.max(margin, -headerHeight));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (ev.getAction() == MotionEvent.ACTION_UP && state == STATE_RELEASE) {
				// The update state is set before the handle runs; with no handle set the header
				// stays pinned until endUpdate.
				setState(STATE_UPDATE, 0);
				if (updateHandle != null) {
					updateHandle.onUpdate();
				}
			} else {
				setState(STATE_CLOSE, -headerHeight);
			}
			return true;
		}
		return false;
	}
}
