/*
 * Static wrappers over the shared AppLogger instance. Each method checks AppLogger.enabled first,
 * so no string is built while logging is off. The message is sent as "[tag]:msg" at the matching
 * level.
 */
package com.iflytek.utility;

import android.annotation.SuppressLint;

import com.iflytek.utility.log.AppLogger;

/**
 * 日志类
 *
 */
@SuppressLint("SdCardPath")
public class AppLog {

	public static final void logError(String tag, String msg) {
		if(AppLogger.enabled)
			AppLogger.getInstance().error("[" + tag + "]:" + msg);
	}	

	public static final void logInfo(String tag, String msg) {
		if(AppLogger.enabled)
			AppLogger.getInstance().info((Object) ("[" + tag + "]:" + msg));
	}

	public static final void logWarn(String tag, String msg) {
		if(AppLogger.enabled)
			AppLogger.getInstance().warn("[" + tag + "]:" + msg);
	}

	public static final void logDebug(String tag, String msg) {
		if(AppLogger.enabled)
			AppLogger.getInstance().debug("[" + tag + "]:" + msg);
	}

	public static final void logVerbose(String tag, String msg) {
		if(AppLogger.enabled)
			AppLogger.getInstance().verbose("[" + tag + "]:" + msg);
	}
}
