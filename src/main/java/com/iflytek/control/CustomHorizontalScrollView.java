/*
 * Detects when a horizontal scroll has come to rest and reports whether it stopped at the left
 * edge, the right edge or in between. startScrollerTask samples the scroll position and re-checks
 * every 100 ms; two equal samples in a row mean motion has ended, and the listener hears that
 * before the edge check. The children's total width is summed once and cached for the right-edge
 * test until checkTotalWidthForce clears it.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.iflytek.utility.AppLog;

/**
 * desc 当滚动停止时，调用相应的方法。使用方法：在View.OnTouchListener的
 * ACTION_UP/ACTION_CANCEL中调用startScrollerTask()
 *
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public static interface OnScrollConditionListner {
        public void onScrollToLeftEdge();

        public void onScrollToMiddle();

        public void onScrollToRightEdge();

        public void onScrollStoped();
    }

    /**
     * This mode reports all three positions; TRACK_MODE_RIGHT reports only the right edge.
     */
    public static int TRACK_MODE_DEFAULT = 0; // 普通模式，左右边界都检测
    public static int TRACK_MODE_RIGHT = 1; // 只监测到右边界

    /**
     * Delay in milliseconds between position samples.
     */
    private int newCheck = 100;
    private int intitPosition;

    private OnScrollConditionListner mListener;

    private int childWidth = 0;

    private int mTrackMode = TRACK_MODE_DEFAULT;

    private Runnable scrollerTask = new Runnable() {

        public void run() {

            int newPosition = getScrollX();
            // An unchanged position since the last sample means motion has ended; otherwise the
            // position is saved and the check repeats.
            if (intitPosition - newPosition == 0) {
                if (mListener == null) {
                    AppLog.logError("fgtian", "BAD:listener is null");
                } else {
                    AppLog.logError("fgtian", "listener is not null");
                    mListener.onScrollStoped();
                    // check left right
                    Rect outRect = new Rect();
                    // The drawing rect is the visible area in scroll coordinates, so its right is
                    // scroll X plus view width.
                    getDrawingRect(outRect);
                    if (mTrackMode == TRACK_MODE_DEFAULT) {
                        if (getScrollX() == 0) {
                            mListener.onScrollToLeftEdge();
                        } else {
                            // E.g. children 1000 px wide, no padding and a 300 px view reach the
                            // right edge at scroll X 700, where the drawing rect's right is 1000.
                            int right = childWidth + getPaddingLeft() + getPaddingRight();
                            AppLog.logError("fgtian", "right = " + right);
                            AppLog.logError("fgtian", "outRect.right = " + outRect.right);
                            if (right == outRect.right) {
                                mListener.onScrollToRightEdge();
                            } else {
                                mListener.onScrollToMiddle();
                            }
                        }
                    } else if (mTrackMode == TRACK_MODE_RIGHT) {
                        int right = childWidth + getPaddingLeft() + getPaddingRight();
                        AppLog.logError("fgtian", "right = " + right);
                        AppLog.logError("fgtian", "outRect.right = " + outRect.right);
                        if (right == outRect.right) {
                            mListener.onScrollToRightEdge();
                        }
                    }
                }
            } else {
                intitPosition = getScrollX();
                postDelayed(scrollerTask, newCheck);
            }
        }
    };

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollConditionListner(OnScrollConditionListner listener) {
        mListener = listener;
    }

    public void setTrackMode(int mode) {
        this.mTrackMode = mode;
    }

    public void startScrollerTask() {

        intitPosition = getScrollX();
        postDelayed(scrollerTask, newCheck);
        // Runs right after posting and well before the first check 100 ms later, so that check
        // already sees the summed width.
        checkTotalWidth();
    }

    public void checkTotalWidthForce() {
        // Makes the next startScrollerTask sum the child widths again, e.g. after children are
        // added or resized.
        childWidth = 0;
    }

    private void checkTotalWidth() {
        // 计算childWidth的总和
        if (childWidth <= 0) {
            // Sums only while the cache is zero or less; before layout child widths are 0, so the
            // cache stays 0 and the sum is tried again next time.
            for (int i = 0; i < getChildCount(); i++) {
                childWidth += getChildAt(i).getWidth();
            }
        }
    }

}
