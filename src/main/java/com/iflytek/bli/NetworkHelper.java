package com.iflytek.bli;

/**
 * Network checks against the context AppInfo was initialised with.
 */
public class NetworkHelper {

	public static boolean isWifi() {
		return NetworkUtil.TYPE_WIFI.equals(NetworkUtil.getNetworkType(AppInfo.getInstance().getContext()));
	}
}
