package com.iflytek.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Reads the device's Wi-Fi MAC address, used as the session key and in statistics.
 */
public class MacAddressUtil {

	/**
	 * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or what WifiManager reports when the
	 * interface cannot be read; null when neither is known.
	 */
	public static String getMacAddress(Context context) {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] address = wlan == null ? null : wlan.getHardwareAddress();
			if (address != null && address.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : address) {
					if (sb.length() > 0)
						sb.append(':');
					sb.append(String.format(Locale.US, "%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// fall back to WifiManager
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
