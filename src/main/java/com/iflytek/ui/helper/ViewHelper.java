package com.iflytek.ui.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View set-up shared by the ring lists and the set-my-work popup.
 */
public class ViewHelper {

	/**
	 * Same styling as HighlightHelper.highlight.
	 */
	public static void applyColorRingStyle(Context context, TextView label, TextView button,
			boolean highlighted) {
		HighlightHelper.highlight(context, label, button, highlighted);
	}

	/**
	 * Shows or hides the colour-ring choice of a ring-setting panel. The anchor is the view the
	 * panel opens from; it stays as it is.
	 */
	public static void setupRingButtons(Context context, LinearLayout colorRingButton, View anchor,
			boolean showColorRing) {
		if (colorRingButton != null) {
			colorRingButton.setVisibility(showColorRing ? View.VISIBLE : View.GONE);
		}
	}
}
