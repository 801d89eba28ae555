package com.iflytek.common.system;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity for the statistics platform.
 */
public class DeviceInfo {

	/** The device's ANDROID_ID, or null when it cannot be read. */
	public static String getDeviceId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return null;
		}
	}
}
