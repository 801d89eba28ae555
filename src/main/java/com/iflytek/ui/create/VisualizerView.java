/*
 * Draws one vertical line per pixel column, centred on the view's middle row, with a half-height
 * set by the absolute value of the matching byte, scaled so that 128 reaches the top and bottom
 * edges. Callers pass a new array through updateVisualizer, which only stores the reference and
 * schedules onDraw. Nothing is drawn until an array arrives.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a waveform from one amplitude byte per pixel column (mBytes), as vertical bars around the
 * middle. CutVisualizerView caches the drawing in a bitmap.
 */
public class VisualizerView extends View {

    protected Context mContext;
    protected byte[] mBytes;
    protected float[] mPoints;
    protected float[] mUpPoints;
    protected Paint mForePaint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        init(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0x3A, 0x7F, 0xD5));
    }

    /**
     * Shows new amplitudes (0..127 each, one per column) and redraws.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        // Only as many columns as both the data and the padded width allow are drawn. An empty
        // array or a view narrower than its padding draws nothing.
        int width = Math.min(mBytes.length, getWidth() - getPaddingLeft() - getPaddingRight());
        if (width <= 0) {
            return;
        }
        // Each line takes four floats (x, top, x, bottom), as drawLines expects. The buffer is
        // reused and is only reallocated when it is too small.
        if (mPoints == null || mPoints.length < width * 4) {
            mPoints = new float[width * 4];
        }
        float middle = getHeight() / 2f;
        // Example: a view 200 pixels high has middle 100 and scale 100/128, so a byte of 64
        // becomes a line from y 50 to y 150, and -128 gives the full height.
        float scale = (getHeight() / 2f) / 128f;
        for (int i = 0; i < width; i++) {
            float h = Math.abs(mBytes[i]) * scale;
            mPoints[i * 4] = getPaddingLeft() + i;
            mPoints[i * 4 + 1] = middle - h;
            mPoints[i * 4 + 2] = getPaddingLeft() + i;
            mPoints[i * 4 + 3] = middle + h;
        }
        canvas.drawLines(mPoints, 0, width * 4, mForePaint);
    }
}
