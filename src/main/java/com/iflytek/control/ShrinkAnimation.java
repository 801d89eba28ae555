/*
 * Collapses a view inside a LinearLayout by animating its bottom margin from 0 down to minus its
 * height, then sets it to GONE. The view must already be laid out and use LinearLayout params,
 * because its height is read and its params cast at construction.
 */
package com.iflytek.control;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ShrinkAnimation extends Animation {
	private LinearLayout.LayoutParams mViewLayoutParams;
	private View mAnimatedView;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mWasEndedAlready = false;

	public ShrinkAnimation(View view, int durationMillis) {
		setDuration(durationMillis);
		this.mAnimatedView = view;
		this.mViewLayoutParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		this.mMarginStart = 0;
		this.mMarginEnd = mMarginStart - view.getHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// E.g. a 200px view at time 0.5 gets a bottom margin of -100.
			this.mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();

		} else if (mWasEndedAlready == false) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			mAnimatedView.setVisibility(View.GONE);
			// Time 1 can be applied more than once, so this flag makes the final step run a single
			// time.
			mWasEndedAlready = true;
		}
	}

}
