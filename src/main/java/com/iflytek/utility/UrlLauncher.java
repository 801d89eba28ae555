package com.iflytek.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the browser.
 */
public class UrlLauncher {

	/** Does nothing for an empty address; logs when no app can open it. */
	public static void openUrl(Activity activity, String url) {
		if (activity == null || url == null || url.trim().length() == 0)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.logError("UrlLauncher", "no app opens " + url);
		}
	}
}
