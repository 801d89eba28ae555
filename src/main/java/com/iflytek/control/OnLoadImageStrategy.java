/*
 * Reports the first and last visible row positions of an AbsListView to a listener, driven by the
 * touch events the list forwards to onTouch. While a finger moves, each move event reports the
 * current range at once. On lift or cancel a handler polls every few milliseconds, comparing the
 * first visible position and the first child's top with the snapshot in mLastFirstRow and
 * mLastScrollY, and reports once when both hold still between two polls. onTouch retakes that
 * snapshot on every event, and other actions such as a new press cancel a pending poll.
 */
package com.iflytek.control;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.iflytek.utility.AppLog;

/**
 *         用于把listview的可视区域的记录头头和尾信息返回给回调函数
 *         因为从外部挺难知道 listview中可视区域的头和尾记录位置。
 */
public class OnLoadImageStrategy implements View.OnTouchListener{
	
	/**
	 * Delay in milliseconds between two position samples while waiting for the list to settle.
	 */
	public static final int DETECT_INTERVAL_MILLI = 5;
		
	private AbsListView mView;
	
	/**
	 * Top of the first child at the last sample; together with mLastFirstRow it is the snapshot
	 * each poll compares against.
	 */
	private int mLastScrollY = 0;
	
	private int mLastFirstRow = 0;
	
	private OnLoadImageStrategyListener mListener;
	
	public void setOnLoadImageStrategyListener(OnLoadImageStrategyListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returns 0 when the list has no children, so an empty list reads as settled on the first
	 * poll.
	 */
	private int getFirstChildTop() {
		View first = mView.getChildAt(0);
		return first == null ? 0 : first.getTop();
	}
	
	/**
	 * Polls the list after a touch ends: each message compares the first visible row and its top with the last values and
	 * posts itself again every DETECT_INTERVAL_MILLI ms until the value stops changing, then
	 * reports the visible rows once.
	 */
	private Handler mScrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0){
				int scrollY = getFirstChildTop();
				int firstRow = mView.getFirstVisiblePosition();
				// Unchanged between two polls means no movement for one interval, e.g. row 3 with
				// top -40 both times, so the scroll is taken as finished.
				if (mLastScrollY == scrollY && mLastFirstRow == firstRow){
					int firstVisibleRow = mView.getFirstVisiblePosition();
					int lastVisibleRow = mView.getLastVisiblePosition();
					notifyOnLoadImage(firstVisibleRow, lastVisibleRow);
					// Drops any other queued poll, such as one left by a second up or cancel
					// event, so the range is reported once.
					mScrollHandler.removeMessages(0);
				} else {
					mLastScrollY = scrollY;
					mLastFirstRow = firstRow;
					mScrollHandler.sendEmptyMessageDelayed(0, DETECT_INTERVAL_MILLI);
					
				}
			}
		}
	};
	
	public OnLoadImageStrategy(AbsListView listView) {
		mView = listView;
	}
	

	public boolean onTouch(View v, MotionEvent event) {
		int sx;
		int sy;
		sx = mView.getScrollX();
		sy = mView.getScrollY();
		// Taking the snapshot on every event makes the first poll after a lift compare against the
		// position at the lift itself.
		mLastScrollY = getFirstChildTop();
		mLastFirstRow = mView.getFirstVisiblePosition();
		
		AppLog.logError("jdoe", "sx=" + sx + ", sy=" + sy);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollHandler.sendEmptyMessageDelayed(0, DETECT_INTERVAL_MILLI);
			break;
		case MotionEvent.ACTION_MOVE:
			int firstVisibleRow = mView.getFirstVisiblePosition();
			int lastVisibleRow = mView.getLastVisiblePosition();
			notifyOnLoadImage(firstVisibleRow, lastVisibleRow);
			break;
		// Any other action, such as a new press, cancels a pending poll so no report fires while
		// the finger is down.
		default:
			mScrollHandler.removeMessages(0);
		}
		
		// Returning false leaves the event unconsumed, so the list still scrolls itself.
		return false;
	}
	
	
	private void notifyOnLoadImage(int firstVisibleRow, int lastVisibleRow){
		if (mListener != null){
			mListener.onLoadImageStrategy(firstVisibleRow, lastVisibleRow);
		}
	}
	
	/**
	 * Receives the adapter positions of the first and last visible rows, both inclusive.
	 */
	public interface OnLoadImageStrategyListener {
		void onLoadImageStrategy(int startRow, int endRow);
	}
}
