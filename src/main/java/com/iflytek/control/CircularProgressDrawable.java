package com.iflytek.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Ring that fills clockwise from the top as the progress goes from 0 to 1 (an ObjectAnimator can
 * drive the "progress" property). The full circle is drawn first in the outline colour, the
 * filled arc over it in the ring colour. Built with Builder.
 */
public class CircularProgressDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRingWidth;
	private final int mOutlineColor;
	private final int mRingColor;
	private float mProgress;
	private int mAlpha = 255;

	private CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor) {
		mRingWidth = ringWidth;
		mOutlineColor = outlineColor;
		mRingColor = ringColor;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
	}

	public float getProgress() {
		return mProgress;
	}

	/**
	 * @param progress 0 (empty) to 1 (full circle); values outside are clamped
	 */
	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		float half = mRingWidth / 2f;
		mOval.set(getBounds());
		mOval.inset(half, half);
		setPaintColor(mOutlineColor);
		canvas.drawOval(mOval, mPaint);
		setPaintColor(mRingColor);
		canvas.drawArc(mOval, -90f, 360f * mProgress, false, mPaint);
	}

	private void setPaintColor(int color) {
		mPaint.setColor(color);
		mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int mRingWidth = 1;
		private int mOutlineColor;
		private int mRingColor;

		public Builder setRingWidth(int ringWidth) {
			mRingWidth = ringWidth;
			return this;
		}

		public Builder setOutlineColor(int outlineColor) {
			mOutlineColor = outlineColor;
			return this;
		}

		public Builder setRingColor(int ringColor) {
			mRingColor = ringColor;
			return this;
		}

		public CircularProgressDrawable create() {
			return new CircularProgressDrawable(mRingWidth, mOutlineColor, mRingColor);
		}
	}
}
