/*
 * ScrollView that stores a scrollable flag, which callers set with setViewScrollable and read with
 * getViewScrollStatus; touch events go straight to the ScrollView handling.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 带滚动开关状态的ScrollView
 */
public class CustomScrollView extends ScrollView {

    /**
     * Starts as false; only setViewScrollable changes it.
     */
    private boolean mScrollable = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setViewScrollable(boolean isScroll) {
        mScrollable = isScroll;
    }

    public boolean getViewScrollStatus() {
        return mScrollable;
    }

}
