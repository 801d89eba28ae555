package com.iflytek.bli;

import android.content.Context;

/**
 * Helpers of the protocol layer for other parts of the app.
 */
public class BliHelper {

	/**
	 * The name of the connected network (access point, or "wifi"); empty without one.
	 */
	public static String getNetworkName(Context context) {
		return NetworkUtil.getApn(context);
	}
}
