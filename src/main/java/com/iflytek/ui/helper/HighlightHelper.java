package com.iflytek.ui.helper;

import android.content.Context;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

/**
 * Marks the set-colour-ring button of an opened ring row: the label turns red and the button
 * view is selected, so a selector background or compound drawable shows its selected state.
 */
public class HighlightHelper {

	public static void highlight(Context context, TextView label, TextView button, boolean highlighted) {
		if (label != null) {
			label.setTextColor(context.getResources().getColor(
					highlighted ? R.color.client_normal_red : R.color.gray));
		}
		if (button != null) {
			button.setSelected(highlighted);
		}
	}
}
