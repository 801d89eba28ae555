/*
 * Draws the waveform of mBytes once into a cached ALPHA_8 bitmap and reuses that bitmap on every
 * later draw. The first onDraw rectifies and clamps the samples, builds line segments that mirror
 * each sample above and below a centre line, renders them into the bitmap and then frees the point
 * arrays and the canvas. Only destroyBitmap clears the cache, so new data is drawn only after it
 * is called.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.iflytek.voiceshow.R;

public class CutVisualizerView extends VisualizerView {

    @SuppressWarnings("unused")
    public CutVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CutVisualizerView(Context context) {
        super(context);
    }

    public CutVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected Bitmap mBitmap;

    protected Canvas mCanvas;

    public void destroyBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        setPadding(1, 1, 1, 1);
        // With fewer than three samples nothing is drawn and no bitmap is made.
        if (mBytes == null || mBytes.length < 3) {
            return;
        }

        byte[] shows = new byte[mBytes.length];
        for (int i = 0; i < mBytes.length; i++) {
            // The absolute value is taken as an int and clamped to 127 so it fits a byte, for
            // example -128 gives 128, which becomes 127.
            shows[i] = (byte) java.lang.Math.min(Byte.MAX_VALUE, java.lang.Math.abs(mBytes[i]));

        }
        // When the bitmap already exists this branch is skipped, so changes to mBytes do not show
        // until destroyBitmap is called.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            if (mCanvas == null) {
                mCanvas = new Canvas(mBitmap);
            }
            // Each sample takes four floats (x0, y0, x1, y1), the layout that drawLines reads.
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
                mUpPoints = new float[mBytes.length * 4];
            }

            final int baseLine = mContext.getResources().getDimensionPixelSize(R.dimen.visualizer_height);
            final int width = getWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < width; i++) {
                if (i != (width - 1)) {
                    mPoints[i * 4] = getPaddingLeft() + i;
                    // Centre is baseLine/2 and the full height of a sample is baseLine/3 scaled by
                    // sample/128, using integer maths, for example baseLine 90 and sample 64 give
                    // 45 - 64*30/128 = 45 - 15 = 30.
                    mPoints[i * 4 + 1] = baseLine / 2 - shows[i] * (baseLine / 3) / 128;
                    mPoints[i * 4 + 2] = i + 1 + getPaddingLeft();
                    mPoints[i * 4 + 3] = baseLine / 2 + shows[i + 1] * (baseLine / 3) / 128;
                }

                if (i > 0) {
                    // Each of these is a vertical segment at x from centre+h down to centre-h,
                    // which fills the mirrored shape between the zigzag points.
                    mUpPoints[i * 4] = getPaddingLeft() + i;
                    mUpPoints[i * 4 + 1] = baseLine / 2 + shows[i] * (baseLine / 3) / 128;
                    mUpPoints[i * 4 + 2] = getPaddingLeft() + i;
                    mUpPoints[i * 4 + 3] = baseLine / 2 - shows[i] * (baseLine / 3) / 128;
                }
            }

            mCanvas.drawLines(mPoints, mForePaint);
            mCanvas.drawLines(mUpPoints, mForePaint);
            canvas.drawBitmap(mBitmap, 0, 0, mForePaint);

            // The bitmap now holds the result, so the arrays and canvas are released until the
            // next rebuild.
            mPoints = null;
            mUpPoints = null;
            mCanvas = null;
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, mForePaint);
        }
    }
}
