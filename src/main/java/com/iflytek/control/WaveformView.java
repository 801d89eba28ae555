/*
 * Sets up the sizes and paints of a waveform's time axis and lines, and the data fields that a
 * subclass fills and draws. Touches are read in two passes: the gesture detector catches flings
 * first, and any event it does not consume is sent to the listener as the start, move or end of a
 * drag. Converting between seconds, frames, pixels and milliseconds, and all drawing, is left to
 * the subclass.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.utils.DensityUtils;

import java.util.Locale;

/**
 * Base of the waveform views: holds the zoom-level data, the time-axis sizes and the paints that
 * a subclass draws with, and turns touches into WaveformListener calls (start, move and end of a
 * drag, fling). The subclass supplies the data, the pixel/time conversions and the drawing.
 */
public abstract class WaveformView extends View {

	/**
	 * Told about touches on the waveform and after each draw.
	 */
	public interface WaveformListener {
		void waveformTouchStart(float x);

		void waveformTouchMove(float x);

		void waveformTouchEnd();

		void waveformFling(float velocityX);

		void waveformDraw();
	}

	protected Context mContext;
	protected WaveformListener mListener;
	protected boolean mInitialized;

	/** Frames per drawn pixel when the whole recording is squeezed into the width. */
	protected float mInterval = 1;
	protected int mLenByZoomLevel;
	protected double[] mValuesByZoomLevel;
	protected double mZoomFactorByZoomLevel = 1;
	protected int[] mHeightsAtThisZoomLevel;
	protected int mPlaybackPos = -1;

	protected int mSelectLineWidth;
	protected int mTimeAxisHeight;
	protected int mLongTimeAxisHeight;
	protected int mShortTimeAxisHeight;

	protected Paint mCenterLinePaint;
	protected Paint mPlaybackLinePaint;
	protected Paint mSideLinePaint;
	protected Paint mTimeBottomLinePaint;
	protected Paint mTimecodePaint;
	protected Paint mUnselectedLinePaint;

	private final GestureDetector mGestureDetector;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setFocusable(false);

		// Dip sizes are turned into pixels once, here, for the current screen density.
		mSelectLineWidth = DensityUtils.dipToPixels(2, context);
		mTimeAxisHeight = DensityUtils.dipToPixels(20, context);
		mLongTimeAxisHeight = DensityUtils.dipToPixels(8, context);
		mShortTimeAxisHeight = DensityUtils.dipToPixels(4, context);

		// Colours are ARGB with full alpha; the playback line uses the 2 dip select width, the
		// others are 1 px wide.
		mCenterLinePaint = linePaint(0xFFCCCCCC, 1);
		mPlaybackLinePaint = linePaint(0xFFE84C3D, mSelectLineWidth);
		mSideLinePaint = linePaint(0xFFCCCCCC, 1);
		mTimeBottomLinePaint = linePaint(0xFF999999, 1);
		mUnselectedLinePaint = linePaint(0xFF3A7FD5, 1);
		mTimecodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTimecodePaint.setColor(Color.GRAY);
		mTimecodePaint.setTextSize(DensityUtils.dipToPixels(10, context));

		// Only onFling is overridden, so the detector consumes an event only when that event ends
		// a fling.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mListener != null) {
					mListener.waveformFling(vx);
				}
				return true;
			}
		});
	}

	private static Paint linePaint(int color, int width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An ACTION_UP that ends a fling is consumed here, so the listener gets waveformFling for
		// it and no waveformTouchEnd.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		// The event is still claimed without a listener, so the view keeps receiving the rest of
		// the gesture.
		if (mListener == null) {
			return true;
		}
		// The action is not masked, so extra-pointer events and ACTION_CANCEL match no case and
		// reach no listener method.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mListener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.waveformTouchEnd();
			break;
		}
		return true;
	}

	/**
	 * Seconds with one decimal for the time axis, e.g. 2.0 gives "2.0".
	 */
	protected String formatDecimal(double seconds) {
		// Locale.US keeps the decimal point a dot whatever the device's language.
		return String.format(Locale.US, "%.1f", seconds);
	}

	public abstract boolean isInitialized();

	public abstract int maxPos();

	/**
	 * The conversions that follow are defined by the subclass from its own data and zoom state.
	 */
	public abstract int secondsToFrames(double seconds);

	public abstract int secondsToPixels(double seconds);

	public abstract double pixelsToSeconds(int pixels);

	public abstract int millisecsToPixels(int msecs);

	public abstract int pixelsToMillisecs(int pixels);

	public abstract int getSelectLineWidth();

	public abstract void setPlayback(int pos);

	public abstract void recomputeHeights();

	protected abstract void drawWaveformLine(Canvas canvas, int x, int y0, int y1, Paint paint);
}
