package com.iflytek.common.system;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Screen-lock state: getInstance binds the keyguard service of a Context, isDeviceLocked asks it.
 */
public class SystemUtils {

	private static SystemUtils instance;

	private final KeyguardManager keyguardManager;

	private SystemUtils(Context context) {
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static synchronized SystemUtils getInstance(Context context) {
		if (instance == null)
			instance = new SystemUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	/** True while the keyguard (lock screen) is shown. */
	public static boolean isDeviceLocked(SystemUtils utils) {
		return utils != null && utils.keyguardManager != null && utils.keyguardManager.isKeyguardLocked();
	}
}
