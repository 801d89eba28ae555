package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.iflytek.common.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Draws a live recording waveform from a list of per-frame gains: updateWave smooths and scales
 * the gains, onDraw turns them into pixel heights when needed and draws one vertical bar per pixel
 * column, with a time ruler above.
 */
public class WaveformRecordView extends WaveformView{

	/**
	 * When true, the whole recording is squeezed into the view width by sampling every
	 * mInterval-th frame; when false, the view scrolls to show only the newest frames.
	 */
	private boolean mShowOneScreen = false;
	private float mSampleRate;
    private float mSamplesPerFrame;
    private ArrayList<Integer> mFrameGains;
    
	public WaveformRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The time conversions divide by these values, so this must be called before drawing; clearing
	 * the cached heights makes onDraw rebuild them.
	 */
	public void setParam(int sampleRate, int samplesPerFrame) {	
		mSampleRate = sampleRate;
		mSamplesPerFrame = samplesPerFrame;
		mHeightsAtThisZoomLevel = null;
    }
	
	/**
	 * The list is kept by reference and read only here, so gains added to it later show up only
	 * after the next call.
	 */
	public void updateWave(ArrayList<Integer> frameGains, boolean showOneScreen)  {	
    	mFrameGains = frameGains;
    	mShowOneScreen = showOneScreen;
    	
    	// These resets leave a zero length and an interval of 1 when the gains are null or empty,
    	// because the computation below then returns early.
    	mValuesByZoomLevel = null;
		mLenByZoomLevel = 0;
		mInterval = 1;
		computeDoublesForAllZoomLevels();
		mHeightsAtThisZoomLevel = null;
        invalidate();
    }

	@Override
	public boolean isInitialized() {
		return mInitialized;
	}

	@Override
	public int maxPos() {
		 return mLenByZoomLevel;
	}
	
	/**
	 * Returns the number of frames shown, capped at the view width: 1500 frames in a 1000-pixel
	 * view gives 1000.
	 */
	public int getEndPos() {
		if (mLenByZoomLevel > getWidth())
		    return getWidth();

		return mLenByZoomLevel;
	}
	
	@Override
    public int secondsToFrames(double seconds) {
        return (int)(1.0 * seconds * mSampleRate / mSamplesPerFrame);
    }

	@Override
    public int secondsToPixels(double seconds) {
		// Pixels are frames times the zoom factor divided by the sampling step, so in one-screen
		// mode with mInterval 1.5, one second of 100 frames takes (int)66.7 = 66 pixels.
		double factor = mZoomFactorByZoomLevel;
        return (int)(factor * seconds * mSampleRate / (mSamplesPerFrame * mInterval));
    }

	@Override
    public double pixelsToSeconds(int pixels) {
		double factor = mZoomFactorByZoomLevel;
        return (double)(pixels * mInterval) * mSamplesPerFrame / (factor * mSampleRate);
    }
	
	/**
	 * Unlike pixelsToSeconds, this ignores mInterval and treats curPos as a frame index.
	 */
	public double computeCurTime(int curPos) {
		double factor = mZoomFactorByZoomLevel;
        return (double)curPos * mSamplesPerFrame / (factor * mSampleRate);
    }
	
	@Override
    public int millisecsToPixels(int msecs) {
		double factor = mZoomFactorByZoomLevel;
        return (int)(factor * (msecs * 1.0 * mSampleRate) /
                       (1000.0 * mSamplesPerFrame * mInterval));
    }

	@Override
    public int pixelsToMillisecs(int pixels) {
		double factor = mZoomFactorByZoomLevel;
		return (int)(pixels * mInterval * (1000.0 * mSamplesPerFrame) / (factor * mSampleRate));
    }
	
	@Override
	public int getSelectLineWidth(){
		return mSelectLineWidth;
	}
	
	@Override
	public void setPlayback(int pos){
		mPlaybackPos = pos;
	}
	 
	/**
	 * Drops the cached heights so the next draw rescales them to the current view height.
	 */
	@Override
	public void recomputeHeights() {	
		mHeightsAtThisZoomLevel = null;
		invalidate();
	}
	
	@Override
	protected void drawWaveformLine(Canvas canvas,
            int x, int y0, int y1,
            Paint paint) {
		canvas.drawLine(x, y0, x, y1, paint);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Vertical centre of the area below the time axis: with height 300 and axis 40 it is 170.
        int halfHeight = (measuredHeight - mTimeAxisHeight) / 2 + mTimeAxisHeight;
        int start = 0;

        if (mFrameGains != null && mFrameGains.size() > 0) {
            // Heights are built here rather than in updateWave because they depend on the measured
            // height.
            if (mHeightsAtThisZoomLevel == null) 
            	computeIntsForThisZoomLevel();

            if (mHeightsAtThisZoomLevel != null) {
            	canvas.drawLine(0, halfHeight,measuredWidth, halfHeight, mCenterLinePaint);

                int len = mHeightsAtThisZoomLevel.length;
                // In scrolling mode only the newest frames fit: with 1500 values and width 1000,
                // columns 0 to 999 show values 500 to 1499.
                if (len > measuredWidth) {
                	len =  measuredWidth;
                	start = mHeightsAtThisZoomLevel.length - measuredWidth;
                }

            	int pos;
                for(int i = 0; i < len ; i++) {
                	// In one-screen mode column i reads value (int)(i * mInterval), so with
                	// mInterval 1.5 columns 0, 1 and 2 read values 0, 1 and 3.
                	if (mShowOneScreen) 
                		pos = (int)(i * mInterval);
                	else 
                		pos = i + start;
                	
                	int value0 = halfHeight - mHeightsAtThisZoomLevel[pos];
                    // The extra pixel keeps a zero-height frame visible as a one-pixel bar.
                    int value1 = halfHeight + 1 + mHeightsAtThisZoomLevel[pos];
                	drawWaveformLine(canvas, i, value0, value1, mUnselectedLinePaint);	
                }
                
                // 绘制时间线
                if (!mShowOneScreen) {
                   // Marks the end of the recorded data, held 5 pixels inside the right edge once
                   // the data fills the view.
                   if (len < measuredWidth - 5)
                        canvas.drawLine(len,mTimeAxisHeight,len, measuredHeight, mPlaybackLinePaint);
                   else 
                	   canvas.drawLine(measuredWidth - 5, mTimeAxisHeight, measuredWidth - 5,measuredHeight, mPlaybackLinePaint);
                }
                canvas.drawLine(mPlaybackPos, mTimeAxisHeight,mPlaybackPos, measuredHeight, mPlaybackLinePaint);
               
            } 
        }

        // 绘制时间刻度       
        if (mShowOneScreen && mHeightsAtThisZoomLevel != null 
        		&& mHeightsAtThisZoomLevel.length > measuredWidth) {
        	// The evenly split ruler is used only when compressed data is wider than the view;
        	// otherwise drawTimeCode1 labels real times offset by start, matching the scrolled
        	// columns.
        	drawTimeCode(canvas,  measuredWidth, measuredHeight);
        } else {
        	drawTimeCode1(canvas,  measuredWidth, measuredHeight, start);
        }
      
        // The listener is told after every draw, including draws with no data.
        if (mListener != null) 
            mListener.waveformDraw();
        
    } // end of onDraw
	
	/**
	 * Splits the width into ten major ticks: width 1000 gives a major tick every 100 pixels, with
	 * minor ticks 33 and 66 pixels before each one.
	 */
	protected void drawTimeCode(Canvas canvas, int len, int height) {
		int interval = len/10;
		int shortTime = len/30;
		for(int i = 0; i < len; i++ ) {
        	if(i % interval == 0) {
        		drawWaveformLine(canvas,  i,
            			mTimeAxisHeight - mLongTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
        		
        		// Each label is the time in seconds at that column, placed 4 dp right of its tick.
        		canvas.drawText(formatDecimal(pixelsToSeconds(i)),
                        i + DensityUtils.dipToPixels(4, mContext), DensityUtils.dipToPixels(15, mContext), mTimecodePaint);
        		
        		drawWaveformLine(canvas,  i - shortTime,
            			mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
        		drawWaveformLine(canvas,  i - shortTime *2,
            			mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
        		
        		// Only the last major tick also gets minor ticks after it, filling the gap to the
        		// right edge.
        		if(i + interval >= len) {
        			drawWaveformLine(canvas,  i + shortTime,
                			mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
	        		drawWaveformLine(canvas,  i + shortTime *2,
	                			mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
	        		
        		}
        		
        	}
       }
		
        canvas.drawLine(0,mTimeAxisHeight, len, mTimeAxisHeight, mTimeBottomLinePaint);
        canvas.drawLine(0, height - 1, len, height - 1, mSideLinePaint);
    }

	/**
	 * A major tick falls where a column's time is an exact multiple of 2000 ms, so ticks depend on
	 * pixels landing on whole milliseconds: at 16000 Hz, 160 samples per frame and zoom 1, each
	 * pixel is 10 ms, giving a tick every 200 pixels and a shortTime of (int)66.7 = 66, about a
	 * third of that spacing.
	 */
	protected void drawTimeCode1(Canvas canvas, int len, int height, int start) {
		int interval = 2000;
		int shortTime = millisecsToPixels(667);
		
		for(int i = 0; i < len; i++ ) {
			if ((pixelsToMillisecs(i+ start)% interval) ==0) {
				drawWaveformLine(canvas,  i,
						mTimeAxisHeight - mLongTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
		        		
				canvas.drawText(formatDecimal(pixelsToSeconds(i+ start)),
						i + DensityUtils.dipToPixels(4, mContext), DensityUtils.dipToPixels(15, mContext), mTimecodePaint);
		        		
				drawWaveformLine(canvas,  i - shortTime,
						mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
				drawWaveformLine(canvas,  i - shortTime *2,
						mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
				
				// Near the right edge, where no further major tick will fit, the minor ticks after
				// the last one are drawn too.
				if(i + 3.5 * shortTime >= len) {
					drawWaveformLine(canvas,  i + shortTime,
							mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
					drawWaveformLine(canvas,  i + shortTime *2,
							mTimeAxisHeight - mShortTimeAxisHeight, mTimeAxisHeight, mTimeBottomLinePaint);
				        		
				 }
			}
		}
		
        canvas.drawLine(0,mTimeAxisHeight, len, mTimeAxisHeight, mTimeBottomLinePaint);
        canvas.drawLine(0, height - 1, len, height - 1, mSideLinePaint);
    }
	
	private void computeDoublesForAllZoomLevels() {
		if (mFrameGains == null)
			return ;
		
		if (mFrameGains.size() <= 0)
			return ;
		
		int numFrames = mFrameGains.size();
        ArrayList<Integer> frameGains = mFrameGains;
        double[] smoothedGains = new double[numFrames];
        // Edge frames average two neighbours and inner frames three, so gains 10, 40, 70 become
        // 25, 40, 55; with one or two frames the gains are kept unsmoothed.
        if (numFrames == 1) {
            smoothedGains[0] = frameGains.get(0);
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains.get(0);
            smoothedGains[1] = frameGains.get(1);
        } else if (numFrames > 2) {
            smoothedGains[0] = (double)(
                (frameGains.get(0) / 2.0) +
                (frameGains.get(1) / 2.0));
            
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (double)(
                    (frameGains.get(i - 1) / 3.0) +
                    (frameGains.get(i    ) / 3.0) +
                    (frameGains.get(i + 1) / 3.0));
            }
            smoothedGains[numFrames - 1] = (double)(
                (frameGains.get(numFrames - 2) / 2.0) +
                (frameGains.get(numFrames - 1) / 2.0));
        }

        // Make sure the range is no more than 0 - 1
        double maxGain = 100.0 + 8;

        double scaleFactor = 0.9;
        // Gains are mapped from 1..108 onto 0..1, clamped, then scaled by 0.9, so a smoothed gain
        // of 54.5 becomes 0.5 and then 0.45.
        double range = maxGain - 1.0;
        double[] scaledGains = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            double value = (smoothedGains[i] * 1.0 - 1.0) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            scaledGains[i] = value * scaleFactor;
        }

        mLenByZoomLevel = numFrames;
        mValuesByZoomLevel = new double[mLenByZoomLevel];
        // Only one zoom level exists, with factor 1, so the conversions change only with
        // mInterval.
        mZoomFactorByZoomLevel = 1;
        
        for (int i = 0; i < mLenByZoomLevel; i++) {
            mValuesByZoomLevel[i] = scaledGains[i];
        }
        
        mInterval = 1;
        // mInterval can be fractional: 1500 frames over a 1000-pixel width gives 1.5. It stays 1
        // when the data fits or in scrolling mode.
        if(mShowOneScreen) {
        	float measuredWidth = getMeasuredWidth();
        	if(mLenByZoomLevel> measuredWidth) 
            	mInterval = mLenByZoomLevel / measuredWidth;
        }
        mInitialized = true;
	}

	private void computeIntsForThisZoomLevel() {
        // Bars use 90% of one pixel less than half the plot height: height 300 and axis 40 give
        // 129, so a value of 0.45 becomes (int)52.2 = 52 pixels.
        int halfHeight = ((getMeasuredHeight() - mTimeAxisHeight) / 2) - 1;
        mHeightsAtThisZoomLevel = new int[mLenByZoomLevel];
        for (int i = 0; i < mLenByZoomLevel; i++) {
        	mHeightsAtThisZoomLevel[i] = (int)(mValuesByZoomLevel[i] *halfHeight * 0.9);
        }
    }
	
}
