/*
 * A TextView whose focus state is a local flag that starts true, so focus checks such as marquee
 * scrolling treat it as focused until setFocus(false) is called.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	private boolean mFocused = true;

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return mFocused;
	}

	public void setFocus(boolean focus)
	{
		mFocused = focus;
	}
}
