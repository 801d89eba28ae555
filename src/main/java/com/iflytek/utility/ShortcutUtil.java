package com.iflytek.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * The home-screen shortcut that starts the app. From Android 8.0 the launcher is asked which
 * shortcuts are pinned; older launchers cannot be asked, so a created shortcut is remembered in
 * preferences.
 */
public class ShortcutUtil {

	private static final String SHORTCUT_ID = "app_home";
	private static final String PREFS = "shortcut";
	private static final String KEY_CREATED = "created";

	public static boolean isShortcutCreated(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
			if (manager == null)
				return false;
			List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
			if (pinned != null) {
				for (ShortcutInfo info : pinned) {
					if (SHORTCUT_ID.equals(info.getId()))
						return true;
				}
			}
			return false;
		}
		return prefs(activity).getBoolean(KEY_CREATED, false);
	}

	/**
	 * Asks the launcher to add a shortcut to the app's start screen, named after the app.
	 */
	public static void createShortcut(Activity activity) {
		Context app = activity.getApplicationContext();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null)
			return;
		if (launch.getAction() == null)
			launch.setAction(Intent.ACTION_MAIN);
		ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(app, SHORTCUT_ID)
				.setShortLabel(app.getString(R.string.app_name))
				.setIntent(launch);
		int icon = app.getApplicationInfo().icon;
		if (icon != 0)
			builder.setIcon(IconCompat.createWithResource(app, icon));
		if (ShortcutManagerCompat.requestPinShortcut(app, builder.build(), null)) {
			prefs(app).edit().putBoolean(KEY_CREATED, true).apply();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
