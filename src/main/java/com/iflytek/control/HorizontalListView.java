/*
 * Lays out every adapter item side by side from the left, at full height and natural width, and
 * shifts the whole row by a horizontal offset. A drag changes that offset and asks for a new
 * layout, which rebuilds the row at the new position. A tap is matched against the children's
 * bounds and passed on as an item click. Changes in the adapter's data also start a new layout.
 */
package com.iflytek.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Row of adapter items laid out from left to right, scrolled sideways by dragging. A tap on an
 * item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels that the row is scrolled to the left; kept between 0 and mContentWidth minus the view
	 * width by scrollByOffset.
	 */
	private int mOffsetX;
	/**
	 * Sum of all item widths from the last layout; scrollByOffset uses it as its scroll limit.
	 */
	private int mContentWidth;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollByOffset((int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickAt((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts at the left edge.
		mOffsetX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The children are rebuilt on every layout pass, so each pass calls getView for every item
		// with no view to reuse.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// Unspecified width lets an item take its natural width; exact height forces it to the
			// row's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int w = child.getMeasuredWidth();
			// Items are placed at their running x minus the offset, so scrolled-off items get
			// negative or far-right positions.
			child.layout(x - mOffsetX, 0, x - mOffsetX + w, height);
			x += w;
		}
		mContentWidth = x;
	}

	private void scrollByOffset(int dx) {
		// GestureDetector gives dx as the previous x minus the current x, so a drag to the left is
		// positive. With 900 px of content in a 300 px view, max is 600, and offset 550 plus dx
		// 100 is clamped to 600.
		int max = Math.max(0, mContentWidth - getWidth());
		int offset = Math.max(0, Math.min(max, mOffsetX + dx));
		if (offset != mOffsetX) {
			mOffsetX = offset;
			requestLayout();
		}
	}

	private void clickAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				// Children are added in adapter order and every item is added, so child index i is
				// also the adapter position.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
