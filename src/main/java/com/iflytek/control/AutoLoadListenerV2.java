/*
 * Detects when a ListView with exactly one header settles with its last item in view and reports
 * it through AutoLoadCallbackV2, and also reports where the header row sits. onScroll validates
 * the list, passes the first child's top to requestLayoutHeader whenever it changes, and tracks
 * the first item's largest screen Y. onScrollStateChanged checks at once on idle and polls every
 * 200 ms during a fling. Polling goes through a static handler holding the listener weakly, and
 * fling results are gated by a flag that a touch-down sets and each delivered result clears.
 */
package com.iflytek.control;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.iflytek.utility.AppLog;

import java.lang.ref.WeakReference;

public class AutoLoadListenerV2 implements OnScrollListener, OnTouchListener {
    // 给外界使用的回调
    public interface AutoLoadCallbackV2 {
        /**
         * Called with true when the list rests on a new last position and Y, with false when both
         * repeat the previous check.
         */
        public void execute(boolean onScrollStateIdle);

        /**
         * Receives the first child's top in list coordinates while position 0 is visible, or
         * Integer.MIN_VALUE once it has scrolled away; called only on change.
         */
        public void requestLayoutHeader(int top);
    }

    /**
     * Static with a weak reference so queued delayed messages do not hold the listener; once it is
     * collected the queue is cleared instead.
     */
    private static class MyHandler extends Handler {
        /** WeakReference to the outer class's instance. */
        private WeakReference<AutoLoadListenerV2> mAutoLoaderRef;

        public MyHandler(AutoLoadListenerV2 autoLoader) {
            mAutoLoaderRef = new WeakReference<AutoLoadListenerV2>(autoLoader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AutoLoadListenerV2 autoLoader = mAutoLoaderRef.get();
            if (autoLoader == null) {
                this.removeCallbacksAndMessages(null);
                return;
            }

            autoLoader.handleFlingStateToEnded();

        }
    }

    private String tag;

    private AutoLoadCallbackV2 mCallback;

    public AutoLoadListenerV2(AutoLoadCallbackV2 autoLoadCallback) {
        tag = this.getClass().getName();
        mLastVisiblePositionY = 0;
        mState = -1;
        mFirstPositionY = -1;
        mCheck = false;
        // Any first top other than 100000 differs from this start value, so the first scroll with
        // children reports the header position.
        mPrevTop = 100000;
        mHandler = new MyHandler(this);
        this.mCallback = autoLoadCallback;
    }

    private AbsListView mAbsListView;
    /**
     * End recorded by the previous check: last visible position and the screen Y of its child,
     * cleared to 0 after checks that store nothing new.
     */
    private int mLastVisiblePosition;
    private int mLastVisiblePositionY;
    private int mState;
    /**
     * Largest screen Y of the first item while position 0 is visible, from -1; a smaller Y later
     * means the list has been pushed up.
     */
    private int mFirstPositionY;

    /**
     * Set by a touch-down on the list and cleared by notifyExecute: at most one fling-path
     * callback per touch.
     */
    private boolean mCheck;
    private int mPrevTop;

    private MyHandler mHandler;

    @Override
    public void onScroll(final AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mAbsListView = absListView;
        // Hooked on every scroll so touches on this list reach onTouch.
        mAbsListView.setOnTouchListener(this);

        // Checked on every scroll; any other list type or header count throws
        // IllegalArgumentException.
        if (!(mAbsListView instanceof ListView)) {
            throw new IllegalArgumentException("必须是ListView");
        }
        if (((ListView) mAbsListView).getHeaderViewsCount() != 1) {
            throw new IllegalArgumentException("只能由一个header view");
        }

        int count = mAbsListView.getChildCount();
        int y = 0;
        int[] local = new int[2];
        // 如果是第一个子View被显示，则记录第一个子View的Y坐标
        int startIndex = mAbsListView.getFirstVisiblePosition();
        // With children on screen, top is the first child's getTop() when position 0 (the header)
        // is visible, else Integer.MIN_VALUE; e.g. a header pulled to -40 reports -40, and
        // scrolling it off reports MIN_VALUE once.
        if (count > 0) {
            int top = Integer.MIN_VALUE;
            if (startIndex == 0) {
                final View firstView = mAbsListView.getChildAt(0);
                top = firstView.getTop();
            }
            if (mPrevTop != top) {
                mCallback.requestLayoutHeader(top);
                mPrevTop = top;
            }
        }
        if (startIndex == 0) {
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
            // Any queued poll is cancelled first so it cannot run after this check.
            mHandler.removeCallbacksAndMessages(null);
            handleScrollEnded(view);
        } else if (mState == OnScrollListener.SCROLL_STATE_FLING) {
            mHandler.removeCallbacksAndMessages(null);
            // Begins a poll that reaches handleFlingStateToEnded after 200 ms.
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    private void handleScrollEnded(AbsListView view) {
        // Acts only when the last adapter position is visible; otherwise the record is cleared.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            View lastView = view.getChildAt(view.getCount() - 1);
            int m = 1;
            // Walks back from child index getCount()-1 to the first index holding a child; with
            // none, returns and keeps the record.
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

    /**
     * Handler-driven fling check: the same new-or-repeated test as the idle check, reported
     * through notifyExecute; while the end is out of view it re-posts every 200 ms until the state
     * leaves fling or the first item is back at its resting Y.
     */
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
                // Position 0 also visible means the whole list fits on screen; report only once
                // the first item is above its resting Y.
                if (mAbsListView.getFirstVisiblePosition() == 0) {
                    int[] firstLocal = new int[2];
                    final View firstView = mAbsListView.getChildAt(0);
                    firstView.getLocationOnScreen(firstLocal);

                    int firstY = firstLocal[1];
                    if (firstY < mFirstPositionY) {
                        notifyExecute(true);

                        // Stored after notifyExecute, which clears the record, so this end counts
                        // as seen even if an unarmed mCheck blocked the callback.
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
     * Passes a result on only when a touch-down armed mCheck, then disarms it and clears the
     * record before calling back.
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
        // Touches on any other view are ignored.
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

        // Never consumes the event, so the list still scrolls.
        return false;
    }

}
