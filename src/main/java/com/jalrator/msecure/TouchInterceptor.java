/*
 * A ListView that lets rows be reordered by dragging a handle. onInterceptTouchEvent claims a
 * touch only when it starts inside a row's visible R.id.icon and a DropListener is set, then
 * records and dims that row. onTouchEvent handles the rest of that gesture. mDragFrom equal to
 * INVALID_POSITION means no drag is in progress.
 */
package com.jalrator.msecure;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

/**
 * ListView whose rows are dragged by their R.id.icon handle: dropping on another row calls
 * drop(from, to), letting go beside the list calls remove(from).
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mDragFrom = INVALID_POSITION;
	private View mDragRow;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into the child index.
				ViewGroup row = (ViewGroup) getChildAt(pos - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.icon);
				if (grabber != null && grabber.getVisibility() == View.VISIBLE) {
					Rect r = new Rect();
					grabber.getDrawingRect(r);
					// The handle's rectangle is moved into row coordinates and the touch point is
					// made row-relative, so both are compared in the same space.
					row.offsetDescendantRectToMyCoords(grabber, r);
					if (r.contains(x - row.getLeft(), y - row.getTop())) {
						mDragFrom = pos;
						mDragRow = row;
						// A constant 0.5 alpha animation with fillAfter keeps the row
						// half-transparent until clearAnimation runs on release.
						AlphaAnimation dim = new AlphaAnimation(0.5f, 0.5f);
						dim.setFillAfter(true);
						row.startAnimation(dim);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The top and bottom sixths of the list are scroll zones. For a height of 600, y below
			// 100 scrolls up 60 px and y above 500 scrolls down 60 px, each over 50 ms.
			if (y < getHeight() / 6)
				smoothScrollBy(-getHeight() / 10, 50);
			else if (y > getHeight() * 5 / 6)
				smoothScrollBy(getHeight() / 10, 50);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mDragFrom;
			mDragFrom = INVALID_POSITION;
			mDragRow.clearAnimation();
			mDragRow = null;
			// A cancelled gesture ends the drag without calling either listener.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL)
				break;
			// x is relative to this view, so a value below 0 or beyond the width means release
			// beside the list; with no RemoveListener set, nothing happens.
			if (x < 0 || x > getWidth()) {
				if (mRemoveListener != null)
					mRemoveListener.remove(from);
			} else {
				mDropListener.drop(from, rowAt(y));
			}
			break;
		}
		return true;
	}

	/** The row under y, or the first/last visible row when y is above/below them. */
	private int rowAt(int y) {
		// Children are checked top to bottom, and the first one whose bottom lies below y is
		// taken.
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom())
				return getFirstVisiblePosition() + i;
		}
		return getLastVisiblePosition();
	}
}
