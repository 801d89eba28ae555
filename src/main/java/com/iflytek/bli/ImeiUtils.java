package com.iflytek.bli;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the device and subscriber ids from the telephony service; null when there is no
 * telephony, no permission or no SIM.
 */
public class ImeiUtils {

	public static String getImei(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return null;
		}
		try {
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImsi(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return null;
		}
		try {
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			return null;
		}
	}
}
