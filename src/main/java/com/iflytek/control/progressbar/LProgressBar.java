/*
 * Shows progress with two stacked child views: an outlined background covering the whole bar and a
 * filled foreground whose width is the progress fraction of the bar's width. Children are placed
 * directly with layout() instead of through measurement.
 */
package com.iflytek.control.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LProgressBar extends ViewGroup {
    
    private float mProgress = 0f;
    private LProgressFgView mFgView;       
    private LProgressBgView mBgView;
                        
    public LProgressBar(Context context) {
        super(context);
        setUp(context);
    }
    
    public LProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }
    
    public LProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    
    private void setUp(Context context) {        
        mBgView = new LProgressBgView(context);
        addView(mBgView);
        
        mFgView = new LProgressFgView(context);
        addView(mFgView);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned only when this view's bounds change; progress updates go
        // through setProgress.
        if (changed) {
            int height = b - t;
            int width = r - l;      
            
            mBgView.layout(0, 0, width, height);
            
            // For example, a 200 px wide bar at progress 0.25 gives a 50 px foreground; the cast
            // truncates toward zero.
            int w = (int)((float)width * mProgress);
            mFgView.layout(0, 0, w, height);
        }
    }

    /**
     * 0--1
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // Out-of-range values are ignored and the previous progress stays; before the first layout
        // getWidth() is 0, so the foreground gets zero width until onLayout runs.
        if (progress < 0.0f || progress > 1.0f) return;
        
        mProgress = progress;
        int height = getHeight();
        int width = getWidth();      
        
        int w = (int)((float)width * mProgress);
        mFgView.layout(0, 0, w, height);
    }
    
    
    
}
