package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Names the current network the way the free-flow and APN tables do: "wifi" on Wi-Fi, else the
 * mobile access point name in lower case ("cmwap", "uninet", "ctnet", ...), and tells the
 * operators' access points apart.
 */
public class NetworkTypeUtils {

	public static final String WIFI = "wifi";

	/**
	 * "wifi", the lower-case APN name of the mobile network (its type name, such as "mobile", or
	 * "unknown" when the APN is not reported), or null when no network is connected.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return WIFI;
		String apn = info.getExtraInfo();
		if (apn == null || apn.trim().length() == 0)
			apn = info.getTypeName();
		if (apn == null || apn.trim().length() == 0)
			apn = "unknown";
		return apn.trim().toLowerCase(Locale.US);
	}

	public static boolean isWifi(String type) {
		return WIFI.equalsIgnoreCase(type);
	}

	/** China Mobile's internet access point. */
	public static boolean isMobileNet(String type) {
		return "cmnet".equalsIgnoreCase(type);
	}

	/** China Mobile's WAP access point. */
	public static boolean isMobileWap(String type) {
		return "cmwap".equalsIgnoreCase(type);
	}

	/** China Unicom's internet access points (2G and 3G). */
	public static boolean isUnicomNet(String type) {
		return "uninet".equalsIgnoreCase(type) || "3gnet".equalsIgnoreCase(type);
	}

	/** China Unicom's WAP access points (2G and 3G). */
	public static boolean isUnicomWap(String type) {
		return "uniwap".equalsIgnoreCase(type) || "3gwap".equalsIgnoreCase(type);
	}

	/** China Telecom's internet access point. */
	public static boolean isTelecomNet(String type) {
		return "ctnet".equalsIgnoreCase(type);
	}

	/** China Telecom's WAP access point. */
	public static boolean isTelecomWap(String type) {
		return "ctwap".equalsIgnoreCase(type);
	}
}
