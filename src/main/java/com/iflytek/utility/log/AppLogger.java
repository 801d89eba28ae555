package com.iflytek.utility.log;

import android.util.Log;

/**
 * The writer behind AppLog: sends each line to android.util.Log under one tag. enabled switches
 * all output off; verbose and debug lines are written only when LogConfig.isDebug is set.
 */
public class AppLogger {
	public static final String TAG = "KuRing";

	public static boolean enabled = true;

	private static AppLogger instance;

	private AppLogger() {
	}

	public static synchronized AppLogger getInstance() {
		if (instance == null)
			instance = new AppLogger();
		return instance;
	}

	public void verbose(String msg) {
		if (enabled && LogConfig.isDebug)
			Log.v(TAG, String.valueOf(msg));
	}

	public void debug(String msg) {
		if (enabled && LogConfig.isDebug)
			Log.d(TAG, String.valueOf(msg));
	}

	public void info(Object msg) {
		if (enabled)
			Log.i(TAG, String.valueOf(msg));
	}

	/** Same as info. */
	public void log(Object msg) {
		info(msg);
	}

	public void warn(String msg) {
		if (enabled)
			Log.w(TAG, String.valueOf(msg));
	}

	public void error(String msg) {
		if (enabled)
			Log.e(TAG, String.valueOf(msg));
	}
}
