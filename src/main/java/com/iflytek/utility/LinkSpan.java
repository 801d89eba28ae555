/*
 * Clickable span that paints its background from colour strings, using the pressed colour while
 * the pressed flag is set. Clicks are passed to the listener with the stored view rather than the
 * clicked widget.
 */
package com.iflytek.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 链接Span
 *
 */
public class LinkSpan extends ClickableSpan {

	private String normalColor;
	
	private String pressedColor;
	
	private View.OnClickListener clickListener;
	
	private View view;

	private boolean pressed;
	
	public LinkSpan(View.OnClickListener clickListener, View view, String normalColor, String pressedColor) {

		this.clickListener = clickListener;
		this.view = view;
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		try {
			// A colour string that Color.parseColor cannot parse leaves bgColor unchanged, and the
			// underline is removed either way.
			ds.bgColor = (pressed ? Color.parseColor(pressedColor) : Color
					.parseColor(normalColor));
		} catch (Exception ignore) {
			;
		}

		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		if (clickListener != null)
			clickListener.onClick(this.view);
	}

}
