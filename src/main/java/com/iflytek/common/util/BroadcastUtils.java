package com.iflytek.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a plain broadcast by action name.
 */
public class BroadcastUtils {

	public static void sendBroadcast(Context context, String action) {
		if (context == null || action == null)
			return;
		context.sendBroadcast(new Intent(action));
	}
}
