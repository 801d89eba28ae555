/*
 * Fills its whole bounds with opaque white; LProgressBar sets its width from the progress, so the
 * visible fill grows and shrinks with the parent's layout() calls.
 */
package com.iflytek.control.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LProgressFgView extends View {
    
    private Paint mPaint;
    private RectF mPaintRect = new RectF();
                        
    public LProgressFgView(Context context) {
        super(context);
        setUp();
    }
    
    public LProgressFgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }
    
    public LProgressFgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }
    
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // FILL, unlike the background's STROKE, paints the entire area instead of an outline.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
    }
    
    private void setUp() {
        initPaint();
        this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Bounds are read at draw time, so a zero width at progress 0 draws nothing.
        mPaintRect.left = 0f;
        mPaintRect.top = 0f;
        mPaintRect.bottom = this.getHeight();
        mPaintRect.right = this.getWidth();
        
        canvas.drawRect(mPaintRect, mPaint);
    }

}
