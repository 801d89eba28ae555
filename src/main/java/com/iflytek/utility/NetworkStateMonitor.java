package com.iflytek.utility;

import android.content.Context;

/**
 * Answers whether a network is connected right now, for callers that hold no Context of their
 * own; each answer is read from ConnectivityManager when asked.
 */
public class NetworkStateMonitor {

	private final Context context;

	private NetworkStateMonitor(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** A monitor of the caller's context: it keeps no state, so none outlives its Application. */
	public static NetworkStateMonitor getInstance(Context context) {
		return new NetworkStateMonitor(context);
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
