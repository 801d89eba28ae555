/*
 * Watches an AbsListView's scrolling and reports through AutoLoadCallback when the list settles
 * with its last item in view, so the caller can load more. onScroll hooks the touch listener and
 * records the largest screen Y seen for the first item. onScrollStateChanged checks at once on
 * idle, and during a fling polls handleFlingStateToEnded every 200 ms through the handler. The
 * last visible position and its child's Y are kept between checks so a repeated end can be told
 * from a new one, and fling results pass only after a touch-down has armed mCheck.
 */
package com.iflytek.control;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.iflytek.utility.AppLog;

public class AutoLoadListener implements OnScrollListener, OnTouchListener {
    // 给外界使用的回调
    public interface AutoLoadCallback {
        /**
         * Called with true when the list ends on a new last position and Y, and with false when
         * both repeat the previous check.
         */
        public void execute(boolean onScrollStateIdle);
    }

    private String tag = this.getClass().getName();

    private AutoLoadCallback mCallback = null;

    public AutoLoadListener(AutoLoadCallback autoLoadCallback) {
        this.mCallback = autoLoadCallback;
    }

    private AbsListView mAbsListView;
    /**
     * End recorded by the previous check: the last visible position and its child's screen Y,
     * cleared to 0 after checks that store nothing new.
     */
    private int mLastVisiblePosition;
    private int mLastVisiblePositionY = 0;
    /**
     * Latest scroll state, -1 until the first onScrollStateChanged; fling polling reads it to
     * decide whether to go on.
     */
    private int mState = -1;
    /**
     * Largest screen Y of the first item while position 0 is visible, starting at -1; a smaller Y
     * later means the list has been pushed up from rest.
     */
    private int mFirstPositionY = -1;

    /**
     * Armed by a touch-down on the list and consumed by notifyExecute, so each touch allows at
     * most one fling-path callback.
     */
    private boolean mCheck = false;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mAbsListView = (AbsListView) absListView;
        // Set on every scroll so touches on the scrolling list reach onTouch and can arm mCheck.
        mAbsListView.setOnTouchListener(this);

        int y = 0;
        int[] local = new int[2];
        // 如果是第一个子View被显示，则记录第一个子View的Y坐标
        if (mAbsListView.getFirstVisiblePosition() == 0) {
            final View firstView = mAbsListView.getChildAt(0);
            if (firstView != null) {

                firstView.getLocationOnScreen(local);
                y = local[1];
                // Keeps the maximum, e.g. Y values 300, 250 and 310 leave 310.
                if (y > mFirstPositionY) {
                    mFirstPositionY = y;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mState = scrollState;

        AppLog.logError(tag, "" + mState);
        if (mState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Queued polls are dropped first so an old poll cannot run after the state has
            // changed.
            mHandler.removeCallbacksAndMessages(null);
            handleScrollEnded(view);
        } else if (mState == OnScrollListener.SCROLL_STATE_FLING) {
            mHandler.removeCallbacksAndMessages(null);
            // Starts polling: after 200 ms the message reaches handleFlingStateToEnded, which
            // re-posts while the fling lasts.
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    private void handleScrollEnded(AbsListView view) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            View lastView = view.getChildAt(view.getCount() - 1);
            int m = 1;
            // Steps back from child index getCount()-1 until a child exists; if none does down to
            // index 0, returns without touching the record.
            while (lastView == null) {
                m++;
                if (m <= view.getCount()) {
                    lastView = view.getChildAt(view.getCount() - m);
                } else {
                    return;
                }

            }
            int[] local = new int[2];
            lastView.getLocationOnScreen(local);
            int y = local[1];

            // 不与前一次的lastVisiblePosition相等也y也不相等
            if (view.getLastVisiblePosition() != mLastVisiblePosition &&
                    mLastVisiblePositionY != y) {
                mCallback.execute(true);

                mLastVisiblePosition = view.getLastVisiblePosition();
                mLastVisiblePositionY = y;
                return;
            }

            // 与前一次的lastVisiblePosition相等且y也相等
            if (view.getLastVisiblePosition() == mLastVisiblePosition &&
                    mLastVisiblePositionY == y) {
                mCallback.execute(false);
            }

        }
        mLastVisiblePosition = 0;
        mLastVisiblePositionY = 0;
        return;
    }

    private void handleFlingStateToEnded() {
        mHandler.removeCallbacksAndMessages(null);

        if (mAbsListView.getLastVisiblePosition() == mAbsListView.getCount() - 1) {
            View lastView = mAbsListView.getChildAt(mAbsListView.getCount() - 1);
            int m = 1;
            while (lastView == null) {
                m++;
                if (m <= mAbsListView.getCount()) {
                    lastView = mAbsListView.getChildAt(mAbsListView.getCount() - m);
                } else {
                    return;
                }
            }

            int[] local = new int[2];
            lastView.getLocationOnScreen(local);
            int y = local[1];

            // 不与前一次的lastVisiblePosition相等也y也不相等
            if (mAbsListView.getLastVisiblePosition() != mLastVisiblePosition &&
                    mLastVisiblePositionY != y) {
                // Position 0 also visible means the whole list fits; report only once the first
                // item sits above its resting Y.
                if (mAbsListView.getFirstVisiblePosition() == 0) {
                    int[] firstLocal = new int[2];
                    final View firstView = mAbsListView.getChildAt(0);
                    firstView.getLocationOnScreen(firstLocal);

                    int firstY = firstLocal[1];
                    if (firstY < mFirstPositionY) {
                        notifyExecute(true);

                        // Stored after notifyExecute, which clears the record, so this end counts
                        // as seen even when mCheck blocked the callback.
                        mLastVisiblePosition = mAbsListView.getLastVisiblePosition();
                        mLastVisiblePositionY = y;
                    }
                    return;
                }
                notifyExecute(true);

                mLastVisiblePosition = mAbsListView.getLastVisiblePosition();
                mLastVisiblePositionY = y;
                return;
            }

            // 与前一次的lastVisiblePosition相等且y也相等
            if (mAbsListView.getLastVisiblePosition() == mLastVisiblePosition &&
                    mLastVisiblePositionY == y) {
                if (mAbsListView.getFirstVisiblePosition() == 0) {
                    int[] firstLocal = new int[2];
                    final View firstView = mAbsListView.getChildAt(0);
                    firstView.getLocationOnScreen(firstLocal);

                    int firstY = firstLocal[1];
                    if (firstY < mFirstPositionY) {
                        notifyExecute(false);
                    }
                    return;
                }
                notifyExecute(false);
                return;
            }
            // One value matched and the other did not: nothing is reported and the record is kept.
            return;
        }
        if (mState == OnScrollListener.SCROLL_STATE_FLING) {
            if (mAbsListView.getFirstVisiblePosition() == 0) {
                int[] topLocal = new int[2];
                final View topView = mAbsListView.getChildAt(0);
                if (topView != null) {
                    topView.getLocationOnScreen(topLocal);
                    int topY = topLocal[1];
                    // The first item is back at or below its resting Y, so polling stops.
                    if (topY >= mFirstPositionY) {
                        return;
                    }
                }
            }
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * built the listener; each one runs one fling check.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleFlingStateToEnded();
        }
    };

    /**
     * Passes a result on only if a touch armed mCheck, disarming it and clearing the record before
     * calling back.
     */
    private void notifyExecute(boolean movingDown) {
        if (mCheck) {
            mCheck = false;
            AppLog.logError(tag, "判断结果，要执行请求更多");
            mLastVisiblePosition = 0;
            mLastVisiblePositionY = 0;

            mCallback.execute(movingDown);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != mAbsListView) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCheck = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }

        // Never consumes the event, so the list still scrolls with every touch.
        return false;
    }
}
