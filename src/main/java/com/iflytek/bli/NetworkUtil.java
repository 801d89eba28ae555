/*
 * Turns the device's active network into the network-type and access-point strings the protocol
 * reports. Both public methods go through getActiveNetwork, which gives null when there is no
 * context, no connectivity service, no active network, a network that is not connected, or a
 * thrown exception. In each of those cases both methods return an empty string.
 */
package com.iflytek.bli;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network as the protocol reports it.
 */
public class NetworkUtil {

	public static final String TYPE_WIFI = "wifi";

	/**
	 * "wifi", "2g", "3g", "4g", "5g" or "mobile"; empty without a connected network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		// Only mobile networks reach this switch, because wifi has already returned. Any subtype
		// not listed here falls to "mobile".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			return "mobile";
		}
	}

	/**
	 * The access point name in lower case ("wifi" on wifi); empty without a connected network.
	 */
	public static String getApn(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		String apn = info.getExtraInfo();
		// When the network gives no extra info, or an empty one, its type name is used instead and
		// then lowercased.
		if (apn == null || apn.length() == 0) {
			apn = info.getTypeName();
		}
		return apn == null ? "" : apn.toLowerCase();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// A network that is known but not connected counts as none.
			return info != null && info.isConnected() ? info : null;
		} catch (Exception e) {
			return null;
		}
	}
}
