package com.iflytek.utility;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Type of the connected network for NetworkChangedReceiver: ConnectivityManager.TYPE_MOBILE (0),
 * TYPE_WIFI (1), another TYPE_* value, or -1 when nothing is connected.
 */
public class NetworkStateMgr {

	private static NetworkStateMgr instance;

	private final Context context;

	private NetworkStateMgr(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized NetworkStateMgr getInstance(Context context) {
		if (instance == null)
			instance = new NetworkStateMgr(context);
		return instance;
	}

	public int getNetworkType() {
		NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}
}
