/*
 * Makes a target view follow the source view's scroll position. Each touch event copies the offset
 * directly. On release or cancel it starts polling every 5 ms through mScrollHandler, copying the
 * vertical offset until two samples match. This lets the target keep up with a fling that
 * continues after the finger lifts.
 */
package com.iflytek.control;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.iflytek.utility.AppLog;

public class ScrollTogetherTouchListener implements OnTouchListener {
	private View mSourceView;
	private View mTargetView;
	
	public static final int DETECT_INTERVAL_MILLI = 5;
	
	private int mLastScrollY = 0;
	
	public ScrollTogetherTouchListener(View sourceView, View targetView) {
		this.mSourceView = sourceView;
		this.mTargetView = targetView;
	}
	
	private Handler mScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				int currentY = mSourceView.getScrollY();
				// An offset unchanged since the last sample means scrolling has settled, so
				// polling stops.
				if (mLastScrollY == currentY) {
					mTargetView.scrollTo(0, currentY);
					mScrollHandler.removeMessages(0);
				} else { // 仍在滚动，继续跟随并稍后再检测
					mLastScrollY = currentY;
					mTargetView.scrollTo(0, mLastScrollY);
					mScrollHandler.sendEmptyMessageDelayed(0,
							DETECT_INTERVAL_MILLI);
				}
			}
		}
	};

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int sx = mSourceView.getScrollX();
		int sy = mSourceView.getScrollY();
		mLastScrollY = sy;
		AppLog.logDebug("scrollsync", "sx="+sx+", sy="+sy);
		
		// Negative vertical offsets are not copied.
		if (sy >= 0) {
			mTargetView.scrollTo(sx, sy);
		}

		int action = motionEvent.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			mScrollHandler.sendEmptyMessageDelayed(0, DETECT_INTERVAL_MILLI);
		} else {
			mScrollHandler.removeMessages(0);
		}
		// Returning false leaves the event to the source view, which does the real scrolling.
		return false;
	}

}
