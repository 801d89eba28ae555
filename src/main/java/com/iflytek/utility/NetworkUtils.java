package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.voiceshow.R;

/**
 * Checks before network and storage work: whether a network is connected (and whether it is
 * Wi-Fi), and whether the external storage is mounted and has free space. The check* and
 * is*Ready variants tell the user with a toast when the answer is no.
 */
public class NetworkUtils {

	/** getStorageState: storage mounted with free space. */
	public static final int STORAGE_OK = 0;
	/** getStorageState: storage mounted but full. */
	public static final int STORAGE_FULL = 1;
	/** getStorageState: no storage mounted. */
	public static final int STORAGE_UNMOUNTED = 2;

	/** The active network, or null when there is none or the service is missing. */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return null;
		try {
			return cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Like isNetworkAvailable; when no network is connected and showTip is set, a toast asks the
	 * user to check the network.
	 */
	public static boolean checkNetworkAvailable(Context context, boolean showTip) {
		boolean available = isNetworkAvailable(context);
		if (!available && showTip && context != null) {
			Toast.makeText(context, R.string.network_disable_please_check_it, Toast.LENGTH_SHORT).show();
		}
		return available;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** STORAGE_OK, STORAGE_FULL or STORAGE_UNMOUNTED. */
	public static int getStorageState(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return STORAGE_UNMOUNTED;
		return getAvailableStorage() > 0 ? STORAGE_OK : STORAGE_FULL;
	}

	public static boolean isStorageAvailable(Context context) {
		return getStorageState(context) == STORAGE_OK;
	}

	/**
	 * Like isStorageAvailable, and tells the user with a toast why the storage cannot be used.
	 */
	public static boolean isStorageReady(Context context) {
		int state = getStorageState(context);
		if (state == STORAGE_UNMOUNTED) {
			Toast.makeText(context, R.string.sd_inexistence_tips, Toast.LENGTH_SHORT).show();
		} else if (state == STORAGE_FULL) {
			Toast.makeText(context, R.string.sd_no_storage_tips, Toast.LENGTH_SHORT).show();
		}
		return state == STORAGE_OK;
	}

	/**
	 * Whether the external storage is mounted; when it is not and showTip is set, a toast asks
	 * the user to check the storage card.
	 */
	public static boolean isSdcardAvailable(Context context, boolean showTip) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!mounted && showTip && context != null) {
			Toast.makeText(context, R.string.please_check_sd, Toast.LENGTH_SHORT).show();
		}
		return mounted;
	}

	/** Free bytes on the external storage, -1 when they cannot be read. */
	public static long getAvailableStorage() {
		return StoragePaths.getInstance().getAvailableStorageBytes();
	}

	public static long getAvailableSpace() {
		return getAvailableStorage();
	}
}
