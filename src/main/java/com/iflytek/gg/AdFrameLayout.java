/*
 * FrameLayout that keeps an AdExposureListener given through setExposuredListener. The
 * constructors only pass through to FrameLayout. onWindowVisibilityChanged only calls the
 * superclass, so nothing shown here invokes the stored listener.
 */
package com.iflytek.gg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdFrameLayout extends FrameLayout {
	private AdExposureListener exposureListener;

	public AdFrameLayout(Context context) {
		super(context);
	}

	public AdFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public void setExposuredListener(AdExposureListener listener){
		this.exposureListener = listener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
}
