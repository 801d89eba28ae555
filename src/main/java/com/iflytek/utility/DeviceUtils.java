package com.iflytek.utility;

import android.content.Context;
import android.os.Build;

/**
 * Describes the handset for request parameters.
 */
public class DeviceUtils {

	/**
	 * "MANUFACTURER|MODEL|PRODUCT|Android" + release, the same form as the statistics user agent.
	 */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + '|' + Build.MODEL + '|' + Build.PRODUCT + "|Android" + Build.VERSION.RELEASE;
	}
}
