package com.iflytek.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class ActivityUtils {

	/** Hides the keyboard that the given view's window shows. */
	public static void hideSoftInput(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Hides the keyboard of the activity's focused view (or of its window). */
	public static void hideSoftInput(Activity activity) {
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		if (view == null && activity.getWindow() != null)
			view = activity.getWindow().getDecorView();
		hideSoftInput(view);
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideSoftInput(activity);
	}
}
