package com.iflytek.control;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Counterpart of ShrinkAnimation: shows the view and slides its bottom margin from minus its
 * height up to 0, so the rows below move down as it opens.
 */
public class ExpandAnimation extends Animation {
	private LinearLayout.LayoutParams mViewLayoutParams;
	private View mAnimatedView;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int durationMillis) {
		setDuration(durationMillis);
		this.mAnimatedView = view;
		// The view must sit in a LinearLayout, as for ShrinkAnimation.
		this.mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		int height = view.getHeight();
		if (height <= 0) {
			// A hidden view has not been laid out yet: measure its natural height.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		this.mMarginStart = -height;
		this.mMarginEnd = 0;
		mViewLayoutParams.bottomMargin = mMarginStart;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			mWasEndedAlready = true;
		}
	}
}
