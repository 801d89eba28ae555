/*
 * A plain View that builds an anti-aliased grey fill-and-stroke paint when it is constructed. Its
 * onDraw defers to View's default drawing.
 */
package com.iflytek.control.audiocutview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View
{

    /**
     * A public width constant with the value 4.
     */
    public static final int LINE_WIDTH = 4;

    private Paint mPaint;

    private RectF mPaintRect = new RectF();

    public LineView(Context context)
    {
        super(context);
        setUp();
    }

    public LineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setUp();
    }

    public LineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setUp();
    }

    private void initPaint()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#aaaaaa"));
        mPaint.setStrokeWidth(3f);
    }

    /**
     * Every constructor routes through here, so the paint exists before the first draw.
     */
    private void setUp()
    {
        initPaint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
}
