/*
 * Draws a white, anti-aliased 3 px outline around its own bounds, serving as the frame that
 * LProgressBar places behind the filled foreground.
 */
package com.iflytek.control.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LProgressBgView extends View {
    
    private Paint mPaint;
    private RectF mPaintRect = new RectF();
                        
    public LProgressBgView(Context context) {
        super(context);
        setUp();
    }
    
    public LProgressBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }
    
    public LProgressBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }
    
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(3f);
    }
    
    private void setUp() {
        initPaint();
        
        // Requests a first draw; the outline size itself comes from the bounds read in onDraw.
        this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The rectangle is reused rather than allocated on each draw and refreshed from the
        // current size, so it follows every re-layout by the parent.
        mPaintRect.left = 0f;
        mPaintRect.top = 0f;
        mPaintRect.bottom = this.getHeight();
        mPaintRect.right = this.getWidth();
        
        // The stroke is centred on the rectangle edges, so half of its width lies outside the
        // view's bounds.
        canvas.drawRect(mPaintRect, mPaint);
    }

}
