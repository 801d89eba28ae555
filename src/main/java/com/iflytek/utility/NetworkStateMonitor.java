package com.iflytek.utility;

import android.content.Context;

/**
 * Answers whether a network is connected right now, for callers that hold no Context of their
 * own; each answer is read from ConnectivityManager when asked.
 */
public class NetworkStateMonitor {

	private static NetworkStateMonitor instance;

	private final Context context;

	private NetworkStateMonitor(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized NetworkStateMonitor getInstance(Context context) {
		if (instance == null)
			instance = new NetworkStateMonitor(context);
		return instance;
	}

	public boolean isConnected() {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
