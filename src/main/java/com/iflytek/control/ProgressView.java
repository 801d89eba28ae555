/*
 * ImageView that plays the progress_anim animation in discrete steps instead of smoothly. Its
 * interpolator is replaced by a step function, so the animation jumps through frameCount positions
 * over the set duration. When built from XML the frame count and duration come from styled
 * attributes, defaulting to 16 and 500; the one-argument constructor sets no animation until
 * setAnimation(int, int) is called. The animation runs only while the view is visible.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.R;

public class ProgressView extends ImageView {

	private Animation staggered;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAnimation(attrs);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	public ProgressView(Context context) {
		super(context);
	}

	private void setAnimation(AttributeSet attr) {
		TypedArray a = getContext().obtainStyledAttributes(attr,
				R.styleable.ProgressView);
		int frameCount = a.getInt(
				R.styleable.ProgressView_frameCount, 16);
		int duration = a.getInt(
				R.styleable.ProgressView_duration, 500);
		a.recycle();
		setAnimation(frameCount, duration);
	}

	public void setAnimation(final int frameCount, final int duration) {
		staggered = AnimationUtils.loadAnimation(getContext(),
				R.anim.progress_anim);
		staggered.setDuration(duration);
		staggered.setInterpolator(new Interpolator() {
			public float getInterpolation(float input) {
				// With 16 frames, input 0.1 gives floor(1.6)/16 = 0.0625, so each step is held for
				// 1/16 of the duration, about 31 ms at 500.
				return (float) Math.floor(frameCount * input) / frameCount;
			}
		});
		// Starts at once only if already visible; otherwise setVisibility starts it when the view
		// is shown.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(staggered);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// Null when the one-argument constructor was used and setAnimation has not been called
			// yet.
			if (staggered != null) {
				startAnimation(staggered);
			}
		} else {
			clearAnimation();
		}
	}
}
