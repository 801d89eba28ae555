package com.iflytek.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window look of the phone-show screens.
 */
public class WindowUtils {

	/** Lets the screen's content show through a translucent status bar (Android 4.4 and up). */
	public static void setStatusBar(Activity activity) {
		if (activity == null || activity.getWindow() == null)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
