package com.iflytek.common.util;

import android.util.Log;

import com.iflytek.utility.AppLog;

/**
 * Reports a caught exception to the log.
 */
public class ExceptionUtils {

	public static void handle(Exception e) {
		if (e != null)
			AppLog.logError("Exception", Log.getStackTraceString(e));
	}
}
